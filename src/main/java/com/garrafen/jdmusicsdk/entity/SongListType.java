/*
 * Defines the kinds of song list, each with an id, a display name and two flags, and converts
 * between them, raw ids and SongSource values. valueOf(int) inverts getId, while
 * valueOf(SongSource) and getFavor map a source to its own list type or to the favourites list of
 * its block. The other static helpers test membership in fixed sets. The equals-based ones return
 * false for null, while the switch-based ones throw NullPointerException.
 */
package com.garrafen.jdmusicsdk.entity;

/**
 * Ids come in blocks of a thousand, where x000 is a favourites list and x001 a custom list.
 * isFavorSongList and isCustomSongList depend on this, so new ids must keep the pattern. toString
 * returns the display name, which several constants share, so use name() or getId() to tell
 * constants apart.
 */
public enum  SongListType{
    /**
     * Unkown is the fallback of both valueOf overloads; its id -1 leaves remainder -1 from % 1000,
     * so it counts as neither a favourites nor a custom list.
     */
    Unkown(-1, "未知", false, false),
    All(1, "所有", false, false),//所有播放模式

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
    MusicLrts(1050, "懒人听书", false, false),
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
    ChildCustom(4001, "儿童自定义", false, false),
    ;

    /**
     * Only the constructor assigns these; id and the two flags have getters, and name reaches
     * callers only through toString.
     */
    private int id;
    private String name;
    private boolean collectable;
    private boolean availablePage;


    SongListType(int id, String name, boolean collectable, boolean availablePage) {
        this.id = id;
        this.name = name;
        this.collectable = collectable;
        this.availablePage = availablePage;
    }

    public String toString() {
        return this.name;
    }

    public int getId() {
        return id;
    }

    public boolean isCollectable() {
        return collectable;
    }

    public boolean isAvailablePage() {
        return availablePage;
    }

    /**
     * Overloads the built-in valueOf(String) to look a constant up by id. Every constant except
     * Unkown has a case, so valueOf(c.getId()) returns c, and any other number returns Unkown.
     * Example: 3012 gives MusicXiaMiRadio, 3013 gives Unkown.
     */
    public static SongListType valueOf(int sourceInt) {
        switch (sourceInt) {
            case 1:
                return All;
            case 1000:
                return RadioMyFavor;
            case 1010:
                return QingTingOrdemand;
            case 1011:
                return QingTingLive;
            case 1021:
                return RadioXiMaLaYaLive;
            case 1020:
                return RadioXiMaLaYaOrdemand;
            case 1041:
                return RadioBaiDu;
            case 1042:
                return RadioBaiDuScene;
            case 1030:
                return RadioKaoLaOrdemand;
            case 1031:
                return RadioKaoLaLive;
            case 1040:
                return LiZhi;
            case 1050:
                return MusicLrts;
            case 1060:
                return GongChengShiBaba;

            case 3000:
                return MusicMyFavor;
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
            case 1001:
                return RadioCustom;
            case 2000:
                return ReadingMyFavor;

            case 4000:
                return ChildMyFavor;
            case 4001:
                return ChildCustom;
            case 2001:
                return ReadingCustom;

            case 3001:
                return MusicCustom;

        }
        return Unkown;
    }


    /**
     * Matches by case rather than by id, because the two enums number some sources differently:
     * SongSource.MusicBaiduRadio has id 3032 but maps to RadioBaiDu with id 1041. Sources without
     * a case return Unkown, and a null source throws NullPointerException.
     */
    public static SongListType valueOf(SongSource source) {
        switch (source) {
            case MusicBaiduRadio:
                return RadioBaiDu;
            case MusicBaiduSceneRadio:
                return RadioBaiDuScene;

            case MusicBaiDu:
                return MusicBaiDu;


            case RadioKaoLaOrdemand:
                return RadioKaoLaOrdemand;
            case RadioKaoLaLive:
                return RadioKaoLaLive;
            case LiZhi:
                return LiZhi;
            case QingTingOrdemand:
                return QingTingOrdemand;
            case QingTingLive:
                return QingTingLive;
            case MusicXiaMi:
                return MusicXiaMi;
            case MusicXiaMiRank:
                return MusicXiaMiRank;
            case MusicXiaMiRadio:
                return MusicXiaMiRadio;
            case Migu:
                return Migu;
            case LrtsMusic:
                return MusicLrts;
            case GongChengShiBaba:
                return GongChengShiBaba;
            case DoubanHZ:
                return DoubanHZ;
            case DoubanSonglist:
                return DoubanSonglist;
        }
        return Unkown;
    }

    /**
     * Picks a favourites list, an x000 id: the first group gives RadioMyFavor (1000), the second
     * ReadingMyFavor (2000) and the third MusicMyFavor (3000). Any source in no group, such as
     * MusicQQ or Unkown, also falls to MusicMyFavor, so the result is never Unkown; a null source
     * throws NullPointerException.
     */
    public static SongListType getFavor(SongSource source) {
        switch (source) {
            case QingTingLive:
            case DoubanHZ:
            case XiMaLaYaLive:
            case RadioKaoLaLive:
            case MusicBaiduRadio:
            case MusicBaiduSceneRadio:
                return RadioMyFavor;

            case XiMaLaYaOrdemand:
            case LiZhi:
            case QingTingOrdemand:
            case RadioKaoLaOrdemand:
            case GongChengShiBaba:
                return ReadingMyFavor;

            case MusicXiaMi:
            case DoubanSonglist:
            case MusicXiaMiRank:
            case MusicXiaMiRadio:
            case Migu:
            case MusicBaiDuRank:
                return MusicMyFavor;

            default:
                return MusicMyFavor;
        }
    }


    /**
     * Calls equals on the constants, so a null type returns false instead of throwing.
     */
    public static boolean isBaiDuRadio(SongListType type) {
        return RadioBaiDu.equals(type) || RadioBaiDuScene.equals(type);
    }

    /**
     * Adds MusicBaiDu to the isBaiDuRadio set; null returns false.
     */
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

    // list types that are played like a radio stream
    public static boolean isRadioStyle(SongListType listType) {
        // Seven types qualify; because each test calls equals on a constant, a null listType
        // returns false.
        return RadioBaiDu.equals(listType) || RadioBaiDuScene.equals(listType) || MusicXiaMiRadio.equals(listType) || RadioKaoLaLive.equals(listType) || QingTingLive.equals(listType) || MusicBaiDu.equals(listType) || DoubanHZ.equals(listType);
    }

    /**
     * Returns the same result as isBaiDuRadio for every input, null included.
     */
    public static boolean isBaiDuRaido(SongListType type) {
        return RadioBaiDu.equals(type) || RadioBaiDuScene.equals(type);
    }

    /**
     * This is the radio-style set from isRadioStyle, minus QingTingLive, which still counts as
     * expandable here. A null type throws NullPointerException from the switch.
     */
    public static boolean isExpandableSongs(SongListType listType) {
        // Every type not listed, Unkown and All included, reaches default and returns true.
        switch (listType) {
            case RadioKaoLaLive:
            case MusicXiaMiRadio:
            case MusicBaiDu:
            case RadioBaiDu:
            case RadioBaiDuScene:
            case DoubanHZ:
                return false;
            default:
                return true;
        }
    }

    @Deprecated
    public boolean isCustomSongList() {
        // Tests the four custom constants by name rather than by id, so any other constant, All
        // included, returns false.
        switch (this) {
            case ChildCustom:
            case MusicCustom:
            case RadioCustom:
            case ReadingCustom:
                return true;
        }
        return false;
    }

    public  boolean isFavorSongList(){
        // MusicMyFavor gives 3000 % 1000 = 0 and returns true; Unkown (-1) and All (1) leave
        // non-zero remainders and return false.
        return getId()%1000==0;
    }

    public static boolean isFavorSongList(int listType){
        // Works on a raw id without converting it to a constant, so an id with no constant, such
        // as 5000, still returns true.
        return listType%1000==0;
    }

    public static boolean isCustomSongList(int listType){
        // Example: 2001 % 1000 is 1, so true; 2000 gives 0 and -1 gives -1, both false.
        return listType%1000==1;
    }

    public static boolean isSearchCanPage(SongListType songType) {
        // Both case groups return true, so exactly six types page search results; any other type
        // returns false, and null throws NullPointerException.
        switch (songType) {
            case MusicXiaMi:
            case MusicXiaMiRank:
            case MusicXiaMiRadio:
                return true;

            case MusicBaiDu:
            case DoubanHZ:
            case DoubanSonglist:
                return true;

            default:
                return false;

        }

    }

}
