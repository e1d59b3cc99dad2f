/*
 * Enumerates content sources, each with a numeric id and a display name, and converts to a source
 * from an id, a SongListType or a SongSource. Each of the three converters falls back to a fixed
 * default when nothing matches, so it never returns null. The two search-resource methods build,
 * per SongListGroup, a list of source ids to query.
 */
package com.garrafen.support.jdplay.api.data.resource;

import java.util.ArrayList;
import java.util.List;

/**
 * 定义资源信息包括电台，有声、音乐
 */
public enum MusicSource {
	/**
	 * Ids are not contiguous: LOCAL is -1, All is 0, and the two XiMaLaYa variants use 91 and 92
	 * instead of following 11.
	 */
	LOCAL(-1, "本地音乐"), All(0, "所有"), XiaMi(1, "虾米音乐"), QingTing(2, "蜻蜓FM"), KaoLaFm(3, "考拉FM"), LiZhiFm(
            4, "荔枝FM"), BaiDu(5, "百度音乐"), Lrts(6, "懒人听书"), GongChengShiBaba(7, "口袋故事"), ChildrenReading(
            8, "儿童读物"), XiMaLaYa(9, "喜马拉雅"),XiMaLaYaReading(91, "喜马拉雅点播"),XiMaLaYaRadio(92, "喜马拉雅直播"),Migu(10, "咪咕音乐"),Douban(11, "豆瓣");
    private String name;
    private int id;
    private MusicSource(int id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Returns the display name, not the constant name; the built-in valueOf(String) still expects
     * the constant name, for example "XiaMi".
     */
    @Override
    public String toString() {
        return name;
    }

    public int getId(){
        return id;
    }

    /**
     * Looks up the constant by id with a switch; ids with no case of their own go to the default
     * branch below.
     */
    public static MusicSource valueOf(int id) {
        MusicSource musicSource;
        switch (id) {
            case -1:
                musicSource = LOCAL;
                break;
            case 1:
                musicSource = XiaMi;
                break;
            case 2:
                musicSource = QingTing;
                break;
            case 3:
                musicSource = KaoLaFm;
                break;
            case 4:
                musicSource = LiZhiFm;
                break;
            case 5:
                musicSource = BaiDu;
                break;
            case 6:
                musicSource = Lrts;
                break;
            case 7:
                musicSource = GongChengShiBaba;
                break;
            case 8:
                musicSource = ChildrenReading;
                break;
			case 9:
				musicSource = XiMaLaYa;
				break;
            case 10:
                musicSource = Migu;
                break;
            case 11:
                musicSource = Douban;
                break;
			case 91:
				musicSource = XiMaLaYaReading;
				break;
			case 92:
				musicSource = XiMaLaYaRadio;
				break;
            // Covers 0 and every unlisted id, so valueOf(0) and valueOf(12) both return XiaMi
            // rather than All or an error.
            default:
                musicSource = MusicSource.XiaMi;
                break;
        }
        return musicSource;
    }

    /**
     * Maps a list type to its source through equality checks in order; a null type or any type not
     * named here gives LOCAL. Both XiMaLaYa list types map to XiMaLaYa, never to XiMaLaYaReading
     * or XiMaLaYaRadio.
     */
    public static MusicSource valueOf(SongListType songListType) {
        MusicSource musicSource;
        if (SongListType.QingTingLive.equals(songListType)
                || SongListType.QingTingOrdemand.equals(songListType)) {
            musicSource = MusicSource.QingTing;
        } else if (SongListType.MusicXiaMi.equals(songListType)
                || SongListType.MusicXiaMiRadio.equals(songListType)
                || SongListType.MusicXiaMiRank.equals(songListType)) {
            musicSource = MusicSource.XiaMi;
        } else if (SongListType.RadioKaoLaLive.equals(songListType)
                || SongListType.RadioKaoLaOrdemand.equals(songListType)) {
            musicSource = MusicSource.KaoLaFm;
        } else if (SongListType.RadioBaiDu.equals(songListType)
                || SongListType.MusicBaiDu.equals(songListType)
                || SongListType.RadioBaiDuScene.equals(songListType)) {
            musicSource = MusicSource.BaiDu;
        } else if (SongListType.LiZhi.equals(songListType)) {
            musicSource = MusicSource.LiZhiFm;
        } else if (SongListType.MusicLrts.equals(songListType)) {
            musicSource = MusicSource.Lrts;
        } else if(SongListType.RadioXiMaLaYaOrdemand.equals(songListType)
                || SongListType.RadioXiMaLaYaLive.equals(songListType)){
        	musicSource = MusicSource.XiMaLaYa;
		} else if (SongListType.GongChengShiBaba.equals(songListType)) {
            musicSource = MusicSource.GongChengShiBaba;
        } else if (SongListType.DoubanHZ.equals(songListType)
                || SongListType.DoubanSonglist.equals(songListType)) {
            musicSource = MusicSource.Douban;
        }else {
            // Fallback for null and for every list type not named above.
            musicSource = MusicSource.LOCAL;
        }
        return musicSource;
    }

    /**
     * Same pattern for song sources; unlike the list-type mapping, it also recognises Migu, and a
     * null or unmatched source gives LOCAL.
     */
    public static MusicSource valueOf(SongSource songSource) {
        MusicSource musicSource;
        if (SongSource.QingTingLive.equals(songSource)
                || SongSource.QingTingOrdemand.equals(songSource)) {
            musicSource = MusicSource.QingTing;
        } else if (SongSource.MusicXiaMi.equals(songSource)
                || SongSource.MusicXiaMiRadio.equals(songSource)
                || SongSource.MusicXiaMiRank.equals(songSource)) {
            musicSource = MusicSource.XiaMi;
        } else if (SongSource.RadioKaoLaLive.equals(songSource)
                || SongSource.RadioKaoLaOrdemand.equals(songSource)) {
            musicSource = MusicSource.KaoLaFm;
        } else if (SongSource.MusicBaiDu.equals(songSource)
                || SongSource.MusicBaiDuRank.equals(songSource)
                || SongSource.MusicBaiduRadio.equals(songSource)) {
            musicSource = MusicSource.BaiDu;
        } else if (SongSource.LiZhi.equals(songSource)) {
            musicSource = MusicSource.LiZhiFm;
        } else if (SongSource.LrtsMusic.equals(songSource)) {
            musicSource = MusicSource.Lrts;
        } else if (SongSource.XiMaLaYaLive.equals(songSource)
                || SongSource.XiMaLaYaOrdemand.equals(songSource)) {
            musicSource = MusicSource.XiMaLaYa;
        } else if (SongSource.GongChengShiBaba.equals(songSource)) {
            musicSource = MusicSource.GongChengShiBaba;
        } else if (SongSource.Migu.equals(songSource)) {
            musicSource = MusicSource.Migu;
        } else if (SongSource.DoubanHZ.equals(songSource)
                || SongSource.DoubanSonglist.equals(songSource)) {
            musicSource = MusicSource.Douban;
        } else {
            musicSource = MusicSource.LOCAL;
        }
        return musicSource;
    }

	/**
	 * 分级别获取要搜索的资源
	 */
    public static List<Integer> getSearchResource(SongListGroup songListGroup) {
    	// Returns a new list on each call. Music yields [1], Radio yields [2, 9, 11], and any
    	// other group yields an empty list; a null group throws NullPointerException at the
    	// switch.
    	List<Integer> ids=new ArrayList<Integer>();
		switch (songListGroup) {
		case Music:
			ids.add(XiaMi.id);
			break;
		case Reading:
			ids.add(QingTing.id);
			ids.add(XiMaLaYa.id);
			ids.add(LiZhiFm.id);
			ids.add(KaoLaFm.id);
			ids.add(LiZhiFm.id);
			ids.add(GongChengShiBaba.id);
			break;
		case Radio:
			ids.add(QingTing.id);
			ids.add(XiMaLaYa.id);
            ids.add(Douban.id);
			break;

		default:
			break;
		}

		return ids;
	}

    /**
     * Variant of getSearchResource whose Music list also includes Douban, giving [1, 11]; its
     * Reading and Radio lists match the other method, and a null group likewise throws at the
     * switch.
     */
    public static List<Integer> getSearchResourceBM1(SongListGroup songListGroup) {
        List<Integer> ids=new ArrayList<Integer>();
        switch (songListGroup) {
            case Music:
                ids.add(XiaMi.id);
                ids.add(MusicSource.Douban.id);
                break;
            case Reading:
                ids.add(QingTing.id);
                ids.add(XiMaLaYa.id);
                ids.add(LiZhiFm.id);
                ids.add(KaoLaFm.id);
                ids.add(LiZhiFm.id);
                ids.add(GongChengShiBaba.id);
                break;
            case Radio:
                ids.add(QingTing.id);
                ids.add(XiMaLaYa.id);
                ids.add(MusicSource.Douban.id);
                break;

            default:
                break;
        }

        return ids;
    }
}
