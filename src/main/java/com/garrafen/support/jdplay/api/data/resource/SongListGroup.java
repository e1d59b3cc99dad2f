/*
 * Sorts song lists and sources into four groups, an unknown or local one plus three others, each
 * with a numeric id and a display name that toString returns. Three valueOf overloads turn a raw
 * id, a SongSource or a SongListType into a group, and getMyCollectTitle picks a title string for
 * each group.
 */
package com.garrafen.support.jdplay.api.data.resource;

public enum SongListGroup {
    Unkown(-1, "本地"),

    Radio(1, "电台"),

    Reading(2, "读物"),

    Music(3, "歌单");

    private int id;
    private String name;

    private SongListGroup(int id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Only 1, 2 and 3 name a group; every other id, -1 included, gives Unkown.
     */
    public static SongListGroup valueOf(int id) {
        switch (id) {
        case 1:
            return Radio;
        case 2:
            return Reading;
        case 3:
            return Music;
        }
        return Unkown;
    }

    /**
     * Switching on a null type throws NullPointerException; Unkown falls to the default and
     * returns its own display name through toString.
     */
    public static String getMyCollectTitle(SongListGroup type) {
        String title = "";
        switch (type) {
        case Radio:
            title = "我的电台";
            break;
        case Reading:
            title = "我的读物";
            break;
        case Music:
            title = "我的歌单";
            break;
        default:
            title = SongListGroup.Unkown.toString();
            break;
        }
        return title;
    }

    /**
     * Tests with equals on the constants, so a null source matches none and ends as Music, as does
     * every source not listed, LrtsMusic among them; only SongSource.Unkown gives Unkown.
     */
    public static SongListGroup valueOf(SongSource source) {
        if (SongSource.QingTingLive.equals(source) || SongSource.XiMaLaYaLive.equals(source)
                || SongSource.RadioKaoLaLive.equals(source) || SongSource.MusicXiaMiRadio.equals(source)
                || SongSource.DoubanHZ.equals(source)) {
            return SongListGroup.Radio;
        } else if (SongSource.QingTingOrdemand.equals(source) || SongSource.RadioKaoLaOrdemand.equals(source)
                || SongSource.XiMaLaYaOrdemand.equals(source) || SongSource.GongChengShiBaba.equals(source)
                || SongSource.LiZhi.equals(source)) {
            return SongListGroup.Reading;
        } else if (SongSource.Unkown.equals(source)) {
            return SongListGroup.Unkown;
        }
        return SongListGroup.Music;
    }

    /**
     * Local, All, MusicLrts, ChildMyFavor and ChildCustom reach the default and give Unkown; a
     * null type throws NullPointerException from the switch.
     */
    public static SongListGroup valueOf(SongListType type) {
        switch (type) {
        case MusicBaiDu:
        case MusicCustom:
        case MusicQQ:
        case MusicMyFavor:
        case MusicXiaMi:
        case MusicXiaMiRank:
        case Migu:
        case DoubanSonglist:
            return SongListGroup.Music;

        case RadioCustom:
        case RadioKaoLaLive:
        case RadioMyFavor:
        case QingTingLive:
        case RadioXiMaLaYaLive:
        case MusicXiaMiRadio:
        case RadioBaiDu:
        case RadioBaiDuScene:
        case DoubanHZ:
            return SongListGroup.Radio;
            
        case RadioKaoLaOrdemand:
        case QingTingOrdemand:
        case RadioXiMaLaYaOrdemand:
        case ReadingCustom:
        case ReadingMyFavor:
        case LiZhi:
        case GongChengShiBaba:
            return SongListGroup.Reading;
        default:
            return SongListGroup.Unkown;
        }
    }

    public String toString() {
        return this.name;
    }

    public int getId() {
        return this.id;
    }
}
