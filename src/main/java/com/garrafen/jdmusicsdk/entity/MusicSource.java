/*
 * Maps each content provider to a numeric id and a Chinese display name, and converts ids, song
 * list types and song sources back to a constant. The int lookup falls back to XiaMi, while the
 * type and source lookups fall back to LOCAL, so the default a caller gets depends on which
 * overload it uses. Two helpers build the list of provider ids to query for a song list group, and
 * they differ only in the Music group.
 */
package com.garrafen.jdmusicsdk.entity;

import java.util.ArrayList;
import java.util.List;

public enum MusicSource {
	/**
	 * Ids are not contiguous: LOCAL is -1 and the two XiMaLaYa sub-sources use 91 and 92, so
	 * ordinal() does not match getId().
	 */
	LOCAL(-1, "本地音乐"), All(0, "所有"), XiaMi(1, "虾米音乐"), QingTing(2, "蜻蜓FM"), KaoLaFm(
			3, "考拉FM"), LiZhiFm(4, "荔枝FM"), BaiDu(5, "百度音乐"), Lrts(6,
			"懒人听书"),GongChengShiBaba(7,"口袋故事"),ChildrenReading(8,"儿童读物"),
	XiMaLaYa(9, "喜马拉雅"), XiMaLaYaReading(91, "喜马拉雅点播"), XiMaLaYaRadio(92,
			"喜马拉雅直播"),Migu(10,"咪咕音乐"),Douban(11, "豆瓣");

	private int id;
	private String name;

	private MusicSource(int id, String name) {
		this.id = id;
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}

	public int getId() {
		return id;
	}

	/**
	 * Any id without a case, such as 42, returns XiaMi rather than failing; the inner switch
	 * catches only 91 and 92 before that fallback.
	 */
	public static MusicSource valueOf(int id) {
		switch (id) {
		case 0:
			return All;
		case 1:
			return XiaMi;
		case 2:
			return QingTing;
		case 3:
			return KaoLaFm;
		case 4:
			return LiZhiFm;
		case 5:
			return BaiDu;
		case 6:
			return Lrts;
		case 7:
			return GongChengShiBaba;
		case 8:
			return ChildrenReading;
		case 9:
			return XiMaLaYa;
		case 10:
			return Migu;
		case 11:
			return Douban;
		case -1:
			return LOCAL;
		default:
			switch (id) {
			case 92:
				return XiMaLaYaRadio;
			case 91:
				return XiMaLaYaReading;
			}
			return XiaMi;
		}
	}

	/**
	 * Each test calls equals on the constant, so a null type matches nothing and returns LOCAL, as
	 * does any type not listed here.
	 */
	public static MusicSource valueOf(SongListType type) {
		if (SongListType.QingTingLive.equals(type)
				|| SongListType.QingTingOrdemand.equals(type))
			return QingTing;
		if (SongListType.MusicXiaMi.equals(type)
				|| SongListType.MusicXiaMiRadio.equals(type)
				|| SongListType.MusicXiaMiRank.equals(type))
			return XiaMi;
		if (SongListType.RadioKaoLaLive.equals(type)
				|| SongListType.RadioKaoLaOrdemand.equals(type))
			return KaoLaFm;
		if (SongListType.RadioBaiDu.equals(type)
				|| SongListType.MusicBaiDu.equals(type)
				|| SongListType.RadioBaiDuScene.equals(type))
			return BaiDu;
		if (SongListType.LiZhi.equals(type)) {
			return LiZhiFm;
		}
		if (SongListType.MusicLrts.equals(type)) {
			return Lrts;
		}
		if (SongListType.RadioXiMaLaYaOrdemand.equals(type)
				|| SongListType.RadioXiMaLaYaLive.equals(type)) {
			return XiMaLaYa;
		}
		if (SongListType.GongChengShiBaba.equals(type)) {
			return GongChengShiBaba;
		}
		if (SongListType.DoubanHZ.equals(type)||SongListType.DoubanSonglist.equals(type)) {
			return Douban;
		}
		return LOCAL;
	}

	/***
	 * SongSource 对应 MusicSource
	 */
	public static MusicSource valueOf(SongSource type) {
		if (SongSource.QingTingLive.equals(type)
				|| SongSource.QingTingOrdemand.equals(type))
			return QingTing;
		if (SongSource.MusicXiaMi.equals(type)
				|| SongSource.MusicXiaMiRadio.equals(type)
				|| SongSource.MusicXiaMiRank.equals(type))
			return XiaMi;
		if (SongSource.RadioKaoLaLive.equals(type)
				|| SongSource.RadioKaoLaOrdemand.equals(type))
			return KaoLaFm;
		if (SongSource.MusicBaiDu.equals(type)
				|| SongSource.MusicBaiDuRank.equals(type)
				|| SongSource.MusicBaiduRadio.equals(type))
			return BaiDu;
		if (SongSource.LiZhi.equals(type)) {
			return LiZhiFm;
		}
		if (SongSource.LrtsMusic.equals(type)) {
			return Lrts;
		}
		if (SongSource.XiMaLaYaLive.equals(type) || SongSource.XiMaLaYaOrdemand.equals(type)) {
			return XiMaLaYa;
		}
		if (SongSource.GongChengShiBaba.equals(type)) {
			return GongChengShiBaba;
		}
		if (SongSource.Migu.equals(type)) {
			return Migu;
		}
		if (SongSource.DoubanHZ.equals(type)||SongSource.DoubanSonglist.equals(type)) {
			return Douban;
		}
		return LOCAL;
	}

	/**
	 * Returns a new list of provider ids to search for a group; for example, Radio gives [2, 9,
	 * 11]. Unkown and default yield an empty list, and a null group throws NullPointerException
	 * from the enum switch.
	 */
	public static List<Integer> getSearchResource(SongListGroup group) {
		List<Integer> list = new ArrayList<>();
		switch (group) {
		case Music:// 音乐
			list.add(XiaMi.id);
			break;
		case Radio:// 电台
			list.add(QingTing.id);
			list.add(XiMaLaYa.id);
			list.add(MusicSource.Douban.id);
			break;
		case Reading:// 读物
			list.add(QingTing.id);
			list.add(XiMaLaYa.id);
			list.add(LiZhiFm.id);
			list.add(KaoLaFm.id);
			list.add(LiZhiFm.id);
			list.add(GongChengShiBaba.id);
			break;
		case Unkown:// 本地

		default:
			break;
		}
		return list;
	}

	/**
	 * Same as getSearchResource except that Music also includes Douban, giving [1, 11].
	 */
	public static List<Integer> getSearchResourceBM1(SongListGroup group) {
		List<Integer> list = new ArrayList<>();
		switch (group) {
			case Music:// 音乐
				list.add(XiaMi.id);
				list.add(MusicSource.Douban.id);
				break;
			case Radio:// 电台
				list.add(QingTing.id);
				list.add(XiMaLaYa.id);
				list.add(MusicSource.Douban.id);
				break;
			case Reading:// 读物
				list.add(QingTing.id);
				list.add(XiMaLaYa.id);
				list.add(LiZhiFm.id);
				list.add(KaoLaFm.id);
				list.add(LiZhiFm.id);
				list.add(GongChengShiBaba.id);
				break;
			case Unkown:// 本地

			default:
				break;
		}
		return list;
	}
}
