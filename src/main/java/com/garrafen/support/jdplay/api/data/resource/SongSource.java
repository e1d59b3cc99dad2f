/*
 * Names where a playable resource comes from, each with a numeric id and a display name that
 * toString returns. valueOf maps an id back to its constant, and the static predicates test
 * membership in fixed sets of sources. Many ids match the SongListType constant for the same name,
 * since 3010 is MusicXiaMi in both, but not all: MusicBaiduRadio is 3032 here while RadioBaiDu is
 * 1041.
 */
package com.garrafen.support.jdplay.api.data.resource;

/**
 * 资源的来源，默认设置为 本地Unkown
 */
public enum SongSource {
    Unkown(-1, "本地音乐"),

    QingTingLive(1011, "蜻蜓fm直播"),

    XiMaLaYaLive(1021, "喜马拉雅fm直播"),

    RadioKaoLaLive(1031, "考拉fm直播"),

    QingTingOrdemand(1010, "蜻蜓fm点播"),

    XiMaLaYaOrdemand(1020, "喜马拉雅fm点播"),

    RadioKaoLaOrdemand(1030, "考拉fm点播"),

    LiZhi(1040, "荔枝FM"),

    LrtsMusic(1050, "懒人听书"),

    GongChengShiBaba(1060, "口袋故事"),

    MusicXiaMi(3010, "虾米音乐"),

    MusicXiaMiRank(3011, "虾米排行"),

    MusicXiaMiRadio(3012, "虾米电台"),

    MusicQQ(3020, "QQ音乐"),

    MusicBaiDu(3030, "百度音乐"),
    
    MusicBaiDuRank(3031, "百度榜单"),

    MusicBaiduRadio(3032, "百度电台"),
    
    MusicBaiduSceneRadio(3033, "百度场景电台"),

    Migu(3040, "咪咕音乐"),
    
    DoubanHZ(3050, "豆瓣兆赫"),
    
    DoubanSonglist(3051, "豆瓣歌单");

    private int id;
    private String name;

    private SongSource(int id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Every constant but Unkown has a case, so valueOf(s.getId()) returns s for every s, Unkown
     * included through the fallback; any unlisted id, such as 0 or -1, gives Unkown.
     */
    public static SongSource valueOf(int id) {
        switch (id) {
        case 1010:
            return SongSource.QingTingOrdemand;
        case 1011:
            return SongSource.QingTingLive;
        case 1020:
            return SongSource.XiMaLaYaOrdemand;
        case 1021:
            return SongSource.XiMaLaYaLive;
        case 1030:
            return SongSource.RadioKaoLaOrdemand;
        case 1031:
            return SongSource.RadioKaoLaLive;
        case 1040:
            return SongSource.LiZhi;
        case 1050:
            return SongSource.LrtsMusic;
        case 1060:
            return SongSource.GongChengShiBaba;
        case 3010:
            return SongSource.MusicXiaMi;
        case 3011:
            return SongSource.MusicXiaMiRank;
        case 3012:
            return SongSource.MusicXiaMiRadio;
        case 3020:
            return SongSource.MusicQQ;
        case 3030:
            return SongSource.MusicBaiDu;
        case 3031:
            return SongSource.MusicBaiDuRank;
        case 3032:
            return SongSource.MusicBaiduRadio;
        case 3033:
            return SongSource.MusicBaiduSceneRadio;
        case 3040:
            return SongSource.Migu;
        case 3050:
            return SongSource.DoubanHZ;
        case 3051:
            return SongSource.DoubanSonglist;
        }
        return SongSource.Unkown;
    }

    public static boolean isPlayUrlNeverInvalid(SongSource source) {
        // True only for the five listed sources; a null source throws NullPointerException from
        // the switch.
        switch (source) {
        case LrtsMusic:
        case LiZhi:
        case Migu:
        case DoubanHZ:
        case DoubanSonglist:
            return true;
        default:
            return false;
        }
    }
    
    public static boolean isBaiduResource(SongSource source) {
        // There is no default case: unlisted constants skip the switch and reach return false,
        // while a null source throws NullPointerException.
        switch(source) {
        case MusicBaiDu:
        case MusicBaiDuRank:
        case MusicBaiduSceneRadio:
        case MusicBaiduRadio:
            return true;
        }
        
        return false;
    }
    
    public static boolean isBaiDuRadio(SongSource source) {
        // Narrower than isBaiduResource: MusicBaiDu and MusicBaiDuRank are left out.
        switch(source) {
        case MusicBaiduSceneRadio:
        case MusicBaiduRadio:
            return true;
        }
        
        return false;
    }

    public String toString() {
        return this.name;
    }

    public int getId() {
        return this.id;
    }
}
