/*
 * Names the sources a song can come from, each with an id and a display name returned by toString,
 * and groups them with static checks. Most ids match the SongListType constant of the same name,
 * but MusicBaiDuRank, MusicBaiduRadio and MusicBaiduSceneRadio (3031 to 3033) match no
 * SongListType id, so SongListType.valueOf(int) turns them into Unkown.
 */
package com.garrafen.jdmusicsdk.entity;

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
	DoubanHZ(3050,"豆瓣兆赫"),
	DoubanSonglist(3051,"豆瓣歌单");
	
	private int id;
	private String name;
	
	SongSource(int id,String name){
		
		this.id=id;
		this.name=name;
	}
	
	@Override
	public String toString() {
		return name;
	}
	
	public int getId() {
		return id;
	}
	
	/**
	 * Every constant except Unkown has a case, so any other id, -1 included, returns Unkown.
	 */
	public static SongSource valueOf(int sourceInt){
		
		switch (sourceInt) {
		case 1011:
			return QingTingLive;
		case 1010:
			return QingTingOrdemand;
			
		case 1031:
			return RadioKaoLaLive;
		case 1030:
			return RadioKaoLaOrdemand;
		case 1050:
			return LrtsMusic;
			
		case 1021:
			return XiMaLaYaLive;
		case 1020:
			return XiMaLaYaOrdemand;
		case 1060:
			return GongChengShiBaba;
		
			
		case 1040:
			return LiZhi;
			
		
			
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
		case 3031:
			return MusicBaiDuRank;
		case 3032:
			return MusicBaiduRadio;
		case 3033:
			return MusicBaiduSceneRadio;

		case 3040:
			return  Migu;
		case 3050:
			return  DoubanHZ;
		case 3051:
			return  DoubanSonglist;
		}
		return Unkown;
	}
	
	public static boolean isPlayUrlNeverInvalid(SongSource songSource){
		// With no default, unlisted sources fall through to false; a null source throws
		// NullPointerException.
		switch (songSource) {
		case LrtsMusic:
		case LiZhi:
		case Migu:
		case DoubanHZ:
		case DoubanSonglist:
			return true;
		}
		return false;
	}
	public static boolean isBaiduResource(SongSource songSource){
		// Unlike SongListType.isBaiDuResource, this also counts MusicBaiDuRank, which has no list
		// type of its own.
		switch (songSource){
			case MusicBaiDu:
			case MusicBaiDuRank:
			case MusicBaiduSceneRadio:
			case MusicBaiduRadio:
				return true;
		}
		return false;
	}

	public static boolean isBaiDuRadio(SongSource songSource){
		switch (songSource){
			case MusicBaiduSceneRadio:
			case MusicBaiduRadio:
				return true;
		}
		return false;
	}

}
