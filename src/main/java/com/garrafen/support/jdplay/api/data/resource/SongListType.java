/*
 * Lists the kinds of song list, each with a numeric id, a display name that toString returns, and
 * collectable and availablePage flags. Ids sit in blocks of a thousand (1000, 2000, 3000, 4000).
 * In each block the ending 000 marks the favourite list and 001 the custom one, and
 * isFavorSongList and isCustomSongList test this with arithmetic alone. valueOf turns an id or a
 * SongSource into a type, and the static predicates test membership in fixed sets of types.
 */
package com.garrafen.support.jdplay.api.data.resource;

public enum SongListType {
    Local(-1, "本地", false, true),

    All(1, "所有", false, false),

    RadioMyFavor(1000, "我的最爱", false, false),

    RadioCustom(1001, "我的电台", false, false),

    QingTingOrdemand(1010, "蜻蜓fm点播", true, true),

    QingTingLive(1011, "蜻蜓fm电台", false, true),

    RadioXiMaLaYaLive(1021, "喜马拉雅fm电台", false, true),

    RadioKaoLaLive(1031, "考拉fm电台", true, true),

    RadioXiMaLaYaOrdemand(1020, "喜马拉雅fm点播", true, true),

    RadioKaoLaOrdemand(1030, "考拉fm点播", true, true),

    LiZhi(1040, "荔枝FM", true, true),

    RadioBaiDu(1041, "百度电台", true, true),

    RadioBaiDuScene(1042, "百度场景电台", true, true),

    MusicLrts(1050, "懒人听书", true, true),

    GongChengShiBaba(1060, "口袋故事", true, true),

    ReadingMyFavor(2000, "我的最爱", false, false),

    ReadingCustom(2001, "我的读物", false, false),

    MusicMyFavor(3000, "我的最爱", false, false),

    MusicCustom(3001, "我的歌单", false, false),

    MusicXiaMi(3010, "虾米歌单", false, true),

    MusicXiaMiRank(3011, "虾米排行", false, false),

    MusicXiaMiRadio(3012, "虾米电台", false, true),

    MusicQQ(3020, "QQ歌单", false, false),

    MusicBaiDu(3030, "百度歌单", false, true),

    Migu(3040, "咪咕音乐", false, false),
    
    DoubanHZ(3050, "豆瓣兆赫", true, true),
    
    DoubanSonglist(3051, "豆瓣歌单", false, false),

    ChildMyFavor(4000, "我的最爱", false, false),

    ChildCustom(4001, "儿童自定义", false, false);

    private int id;
    private String name;
    private boolean collectable;
    private boolean availablePage;

    private SongListType(int id, String name, boolean collectable, boolean availablePage) {
        this.id = id;
        this.name = name;
        this.collectable = collectable;
        this.availablePage = availablePage;
    }

    /**
     * Has one case per constant, so valueOf(t.getId()) returns t for every t. Any other id, 0
     * included, falls back to Local, which a caller can't tell apart from a real -1.
     */
    public static SongListType valueOf(int id) {
        switch (id) {
        case -1:
            return Local;
        case 1:
            return All;
        case 1000:
            return RadioMyFavor;
        case 1001:
            return RadioCustom;
        case 1010:
            return QingTingOrdemand;
        case 1011:
            return QingTingLive;
        case 1020:
            return RadioXiMaLaYaOrdemand;
        case 1021:
            return RadioXiMaLaYaLive;
        case 1030:
            return RadioKaoLaOrdemand;
        case 1031:
            return RadioKaoLaLive;
        case 1040:
            return LiZhi;
        case 1041:
            return RadioBaiDu;
        case 1042:
            return RadioBaiDuScene;
        case 1050:
            return MusicLrts;
        case 1060:
            return GongChengShiBaba;
        case 2000:
            return ReadingMyFavor;
        case 2001:
            return ReadingCustom;
        case 3000:
            return MusicMyFavor;
        case 3001:
            return MusicCustom;
        case 3010:
            return MusicXiaMi;
        case 3011:
            return MusicXiaMiRank;

        case 3012:
            return MusicXiaMiRadio;

        case 3020:
            return MusicQQ;

        case 3030:
            return MusicBaiDu;

        case 3040:
            return Migu;

        case 3050:
            return DoubanHZ;
            
        case 3051:
            return DoubanSonglist;
            
        case 4000:
            return ChildMyFavor;

        case 4001:
            return ChildCustom;

        }

        return Local;
    }

    /**
     * Maps by explicit cases because ids don't always line up: MusicBaiduRadio is 3032 but gives
     * RadioBaiDu, 1041. MusicBaiduSceneRadio gives RadioBaiDuScene and LrtsMusic gives MusicLrts.
     * Unkown, XiMaLaYaLive, XiMaLaYaOrdemand, MusicQQ and MusicBaiDuRank have no case and give
     * Local, and a null source throws NullPointerException.
     */
    public static SongListType valueOf(SongSource source) {
        switch (source) {
        case LiZhi:
            return SongListType.LiZhi;
        case MusicXiaMi:
            return SongListType.MusicXiaMi;
        case MusicXiaMiRadio:
            return SongListType.MusicXiaMiRadio;
        case MusicXiaMiRank:
            return SongListType.MusicXiaMiRank;
        case QingTingLive:
            return SongListType.QingTingLive;
        case QingTingOrdemand:
            return SongListType.QingTingOrdemand;
        case RadioKaoLaLive:
            return SongListType.RadioKaoLaLive;
        case RadioKaoLaOrdemand:
            return SongListType.RadioKaoLaOrdemand;
        case MusicBaiDu:
            return SongListType.MusicBaiDu;
        case MusicBaiduRadio:
            return SongListType.RadioBaiDu;
        case MusicBaiduSceneRadio:
            return SongListType.RadioBaiDuScene;
        case LrtsMusic:
            return SongListType.MusicLrts;
        case GongChengShiBaba:
            return SongListType.GongChengShiBaba;
        case Migu:
            return SongListType.Migu;
        case DoubanHZ:
            return SongListType.DoubanHZ;
        case DoubanSonglist:
            return SongListType.DoubanSonglist;
        default:
            return SongListType.Local;
        }
    }

    /**
     * 返回该歌单的最爱歌单
     */
    public static SongListType getFavor(SongSource source) {
        SongListType listType = SongListType.MusicMyFavor;
        // Every branch assigns listType, so its starting value is always replaced. Sources with no
        // case, such as MusicQQ or Unkown, get MusicMyFavor, and a null source throws
        // NullPointerException.
        switch (source) {
        case LiZhi:
        case QingTingOrdemand:
        case RadioKaoLaOrdemand:
        case MusicBaiduRadio:
        case MusicBaiduSceneRadio:
        case LrtsMusic:
        case GongChengShiBaba:
        case XiMaLaYaOrdemand:
            listType = SongListType.ReadingMyFavor;
            break;
        case MusicXiaMi:
        case MusicXiaMiRadio:
        case MusicXiaMiRank:
        case Migu:
        case MusicBaiDuRank:
        case DoubanSonglist:
            listType = SongListType.MusicMyFavor;
            break;
        case QingTingLive:
        case XiMaLaYaLive:
        case RadioKaoLaLive:
        case DoubanHZ:
            listType = SongListType.RadioMyFavor;
            break;
        default:
            listType = SongListType.MusicMyFavor;
            break;
        }

        return listType;
    }

    public static boolean isBaiDuRadio(SongListType type) {
        // Like the other equals-based predicates here, returns false for null instead of throwing.
        return RadioBaiDu.equals(type) || RadioBaiDuScene.equals(type);
    }

    public static boolean isBaiDuResource(SongListType type) {
        return RadioBaiDu.equals(type) || RadioBaiDuScene.equals(type) || MusicBaiDu.equals(type);
    }

    @Deprecated
    public static boolean isLiveRadio(SongListType type) {
        return RadioKaoLaLive.equals(type) || QingTingLive.equals(type) || RadioXiMaLaYaLive.equals(type);
    }

    public static boolean isXiamiRadio(SongListType type) {
        return MusicXiaMi.equals(type) || MusicXiaMiRadio.equals(type) || MusicXiaMiRank.equals(type);
    }

    public static boolean isRadioStyle(SongListType type) {
        // Broader than isBaiDuRadio: it also counts MusicXiaMiRadio, RadioKaoLaLive, QingTingLive,
        // MusicBaiDu and DoubanHZ.
        return RadioBaiDu.equals(type) || RadioBaiDuScene.equals(type) || MusicXiaMiRadio.equals(type)
                || RadioKaoLaLive.equals(type) || QingTingLive.equals(type) || MusicBaiDu.equals(type) || DoubanHZ.equals(type);
    }

    public static boolean isBaiDuRaido(SongListType type) {
        // Same test as isBaiDuRadio.
        return RadioBaiDu.equals(type) || RadioBaiDuScene.equals(type);
    }

    /**
     * 是否可以进行展开歌单的操作
     */
    public static boolean isExpandableSongs(SongListType type) {
        // Six types give false, and every other type, Local and All included, gives true; unlike
        // the equals-based predicates, a null type throws NullPointerException.
        switch (type) {
        case MusicXiaMiRadio:
        case RadioKaoLaLive:
        case RadioBaiDu:
        case RadioBaiDuScene:
        case MusicBaiDu:
        case DoubanHZ:
            return false;
        default:
            return true;
        }
    }

    /**
     * 是否可以搜索分页
     */
    public static boolean isSearchCanPage(SongListType type) {
        // All three case groups return true, so exactly six types page, and every other type
        // returns false.
        switch (type) {
        case MusicXiaMiRadio:
            return true;
        case MusicBaiDu:
        case DoubanHZ:
            return true;
        case MusicXiaMi:
        case MusicXiaMiRank:
        case DoubanSonglist:
            return true;
        default:
            return false;
        }
    }

    public String toString() {
        return this.name;
    }

    public int getId() {
        return this.id;
    }

    public boolean isCollectable() {
        return collectable;
    }

    public boolean isAvailablePage() {
        return availablePage;
    }

    /**
     * 是否自定义歌单
     */
    @Deprecated
    public boolean isCustomSongList() {
        // Matches the four constants whose ids end in 001.
        switch (this) {
        case MusicCustom:
        case RadioCustom:
        case ReadingCustom:
        case ChildCustom:
            return true;
        default:
            return false;
        }
    }

    /**
     * 是否我的最爱歌单
     */
    public boolean isFavorSongList() {
        // Only the four constants whose ids are whole thousands, 1000, 2000, 3000 and 4000, pass;
        // Local's -1 leaves -1 under Java's %, so it does not.
        return getId() % 1000 == 0;
    }

    /**
     * 是否我的最爱歌单
     */
    public static boolean isFavorSongList(int id) {
        // Java's % keeps the sign, so -1 % 1000 is -1 and negative ids never pass. Example: 3000 %
        // 1000 = 0 passes, while 3001 leaves 1 and fails.
        return id % 1000 == 0;
    }

    /**
     * 是否自定义歌单
     */
    public static boolean isCustomSongList(int id) {
        // Example: 3001 % 1000 = 1 passes, 3010 leaves 10 and fails, and -1 leaves -1 and fails.
        return id % 1000 == 1;
    }

}
