/*
 * Classifies content into local, radio, reading and song-list groups, each with an id and a
 * Chinese label, and derives the group from an int id, a SongSource or a SongListType.
 */
package com.garrafen.jdmusicsdk.entity;

public enum SongListGroup {
	Unkown(-1,"本地"),Radio(1, "电台"), Reading(2, "读物"), Music(3, "歌单");
	private int id;
	private String name;

	private SongListGroup(int id, String name) {
		this.id = id;
		this.name = name;
	}

	/**
	 * Only 1, 2 and 3 map to a group; every other id, including -1, returns Unkown.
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
	 * Live sources map to Radio and on-demand ones to Reading; anything else that is not Unkown,
	 * including null, falls through to Music.
	 */
	public static SongListGroup valueOf(SongSource songSource) {
		if (SongSource.QingTingLive.equals(songSource)
				|| SongSource.XiMaLaYaLive.equals(songSource)
				|| SongSource.RadioKaoLaLive.equals(songSource)
				|| SongSource.MusicXiaMiRadio.equals(songSource)
				|| SongSource.DoubanHZ.equals(songSource))
			return Radio;
		if (SongSource.QingTingOrdemand.equals(songSource)
				|| SongSource.RadioKaoLaOrdemand.equals(songSource)
				|| SongSource.XiMaLaYaOrdemand.equals(songSource)
				|| SongSource.GongChengShiBaba.equals(songSource)
				|| SongSource.LiZhi.equals(songSource))
			return Reading;
		if(SongSource.Unkown.equals(songSource)) return Unkown;
		return Music;
	}

	/**
	 * A null type throws NullPointerException from the switch, and types not listed return Unkown.
	 */
	public static SongListGroup valueOf(SongListType songListType) {
		switch (songListType) {
		case MusicBaiDu:
		case MusicCustom:
		case MusicQQ:
		case MusicMyFavor:
		case MusicXiaMi:
		case MusicXiaMiRank:
		case Migu:
		case DoubanSonglist:
			return Music;
		case RadioCustom:
		case RadioKaoLaLive:
		case RadioMyFavor:
		case QingTingLive:
		case RadioXiMaLaYaLive:
		case MusicXiaMiRadio:
		case RadioBaiDu:
		case RadioBaiDuScene:
		case DoubanHZ:
        	return Radio;
		case RadioKaoLaOrdemand:
		case QingTingOrdemand:
		case RadioXiMaLaYaOrdemand:
		case ReadingCustom:
		case ReadingMyFavor:
		case LiZhi:
		case GongChengShiBaba:
			return Reading;
		}
		return Unkown;
	}

	/**
	 * Returns the Chinese label rather than the constant name.
	 */
	public String toString(){
		return name;
	}

	public int getId(){
		return id;
	}
}
