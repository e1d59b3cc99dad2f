/*
 * Holds one playable track: ids, name, media, lyric and image paths, singer, album,
 * local/downloaded/played flags and an optional pass-through object. It crosses process boundaries
 * as a Parcelable: writeToParcel(Parcel) and readFromParcel must list the fields in the same
 * order, and the pass-through object is preceded by an int tag that selects how it is encoded.
 * Equality and hashing combine songId with the SongListGroup derived from sourceType through
 * SongSource.valueOf and SongListGroup.valueOf.
 */
package com.garrafen.support.jdplay.api.data.resource;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class EglSong implements Parcelable {

	public String songId;
	public String Name;
	/**
	 * Starts as an empty string rather than null for a new song; a parcel read replaces it with
	 * whatever was written.
	 */
	public String Path ="";
	public String lrcPath;
	public String imgPath;
	public String thumImgPath;
	public String singer;

	/**
	 * Compared against ISLOCAL (1) or UNLOCAL (2); a new song holds 0, which is neither.
	 */
	public int isLocal;
	public static final int ISLOCAL=1;
	/**网络歌曲*/
	public static final int UNLOCAL=2;
	/**
	 * @see SongSource
	 */
	public int sourceType;// 资源的类型，是哪个平台过来的,SongSource.java
    public int isDownloaded;//是否下载完整的。这个可以用来区分在线或下载的资源
    
    public int isPlayed;
    public String des;
    public String publicTime;
    public String albumId;
    public String albumName;
	
	/**可以透传的数据对象,数据可以是Parcelable或Serializeable类型的对象*/
    public Object transportable;
    
	public EglSong() {
	}

	/**
	 * Used by CREATOR; fills a fresh object from the parcel.
	 */
	private EglSong(Parcel src) {
		readFromParcel(src);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The flags argument is ignored; all encoding happens in the one-argument overload.
		writeToParcel(dest);
	}
	public void writeToParcel(Parcel dest) {
		// Fields go out in a fixed order that readFromParcel mirrors exactly; a new field must be
		// added at the same position on both sides.
		dest.writeInt(sourceType);
		dest.writeString(songId);
		dest.writeString(Name);
		dest.writeString(Path);
		dest.writeString(lrcPath);
		dest.writeString(singer);
		dest.writeString(imgPath);
		dest.writeString(thumImgPath);
		dest.writeInt(isLocal);
		dest.writeInt(isDownloaded);
		dest.writeInt(isPlayed);
		dest.writeString(des);
		dest.writeString(publicTime);
		dest.writeString(albumId);
		dest.writeString(albumName);
		// 透传类型，0String,1Serializable,2Parcelable,-1null
		if (transportable != null) {
			if (transportable instanceof Serializable) {
				dest.writeInt(1);
				dest.writeSerializable((Serializable) transportable);
			} else if (transportable instanceof Parcelable) {
				dest.writeInt(2);
				// The class name precedes the Parcelable so the reader can load that class and use
				// its class loader.
				dest.writeString(transportable.getClass().getName());
				dest.writeParcelable((Parcelable) transportable,Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
			} else {
				// Any other object is flattened to its toString text and comes back as a String,
				// not as its original type.
				dest.writeInt(0);
				dest.writeString(transportable.toString());
			}
		} else {
			dest.writeInt(-1);
		}
	}

	/**
	 * Can also be called on an existing song: every field below is overwritten, but transportable
	 * keeps its old value when the tag is -1 or the class lookup fails.
	 */
	public void readFromParcel(Parcel src) {
		sourceType = src.readInt();
		songId = src.readString() ;
		Name = src.readString() ;
		Path = src.readString() ;
		lrcPath = src.readString() ;
		singer = src.readString() ;
		imgPath = src.readString() ;
		thumImgPath = src.readString();
		isLocal=src.readInt();
		isDownloaded=src.readInt();
		isPlayed=src.readInt();
		des=src.readString();
		publicTime=src.readString();
		albumId = src.readString();
		albumName = src.readString();
		switch (src.readInt()){
		case -1:
			break;
		case 0:
			transportable=src.readString();
			break;
		case 1:
			transportable=src.readSerializable();
			break;
		case 2:
			// If the named class is not found, the trace is printed and transportable is not
			// assigned.
			try {
				Class<?> forName = Class.forName(src.readString());
				transportable=src.readParcelable(forName.getClassLoader());
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			break;
		}
	}

	@Override
	public String toString() {
		return "Id:"+songId+"   Name:"+Name+"   Path:"+Path + "   singer:"+singer+"  sourceType"+sourceType+
				"  isLocal:" +isLocal +"  album_id"+albumId ;
	}

	@Override
	public boolean equals(Object obj) {
		// Two songs are equal only if this songId is non-null and equals the other's, and both
		// sourceTypes map to the same SongListGroup; songs with different sourceTypes that fall in
		// one group therefore compare equal.
		if (!(obj != null && obj instanceof EglSong))return false;
		SongListGroup songListGroup=SongListGroup.valueOf(SongSource.valueOf(sourceType));
		EglSong song= (EglSong) obj;
		SongListGroup songListGroup2=SongListGroup.valueOf(SongSource.valueOf(song.sourceType));
		return songId != null && songId.equals(song.songId) && songListGroup.equals(songListGroup2);
	}

	@Override
	public int hashCode() {
		int prime = 31;
		int result = 1;
		// Uses the same two inputs as equals so equal songs hash alike. Example: a null songId and
		// group id g give 31*1 + (-1) = 30, then 31*30 + g = 930 + g.
		result = prime * result + ((songId == null) ? -1 : songId.hashCode());
		result = prime * result + SongListGroup.valueOf(SongSource.valueOf(sourceType)).getId();
		return result;
	}

	public String getSongId() {
		return songId;
	}

	public void setSongId(String songId) {
		this.songId = songId;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getPath() {
		return Path;
	}

	public void setPath(String path) {
		Path = path;
	}

	public String getLrcPath() {
		return lrcPath;
	}

	public void setLrcPath(String lrcPath) {
		this.lrcPath = lrcPath;
	}

	public String getAlbumId() {
		return albumId;
	}

	public void setAlbumId(String albumId) {
		this.albumId = albumId;
	}

	public String getAlbumName() {
		return albumName;
	}

	public void setAlbumName(String albumName) {
		this.albumName = albumName;
	}

	public int getIsLocal() {
		return isLocal;
	}

	public void setIsLocal(int isLocal) {
		this.isLocal = isLocal;
	}

	public int getSourceType() {
		return sourceType;
	}

	public void setSourceType(int sourceType) {
		this.sourceType = sourceType;
	}

	public String getSinger() {
		return singer;
	}

	public void setSinger(String singer) {
		this.singer = singer;
	}

	public String getImgPath() {
		return imgPath;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}

	public String getThumImgPath() {
		return thumImgPath;
	}

	public void setThumImgPath(String thumImgPath) {
		this.thumImgPath = thumImgPath;
	}

	public int getIsDownloaded() {
		return isDownloaded;
	}

	public void setIsDownloaded(int isDownloaded) {
		this.isDownloaded = isDownloaded;
	}

	public int getIsPlayed() {
		return isPlayed;
	}

	public void setIsPlayed(int isPlayed) {
		this.isPlayed = isPlayed;
	}

	public String getPublicTime() {
		return publicTime;
	}

	public void setPublicTime(String publicTime) {
		this.publicTime = publicTime;
	}

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public Object getTransportable() {
		return transportable;
	}

	public void setTransportable(Object transportable) {
		this.transportable = transportable;
	}

	/**
	 * Lets Android rebuild songs and arrays of songs from a Parcel through the private
	 * constructor.
	 */
	public static final Parcelable.Creator<EglSong> CREATOR = new Creator<EglSong>() {
		@Override
		public EglSong createFromParcel(Parcel parcel) {
			return new EglSong(parcel);
		}

		@Override
		public EglSong[] newArray(int size) {
			return new EglSong[size];
		}
	};
}
