/*
 * Carries the metadata of one song (ids, name, file and lyric paths, singer, images, album, and
 * local, download and played flags) as an Android Parcelable with public fields and matching
 * accessors. Parceling goes through two public helpers. writeToParcel(Parcel) writes the fields in
 * a fixed order and readFromParcel reads them back in that order, so the CREATOR can rebuild an
 * instance and callers can also refill an existing one. The free-form transportable object is
 * written last, behind an int tag that tells the reader how to restore it. Equality and hashing
 * rely on songId alone.
 */
package com.garrafen.jdmusicsdk.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 歌曲信息
 */
public class EglSong implements Parcelable {
    public static final int ISLOCAL = 1;
    public static final int UNLOCAL = 2;

    public String songId;
    public String Name;
    /**
     * Path alone starts as an empty string while the other strings start null; readFromParcel can
     * still set Path to null if null was written.
     */
    public String Path = "";
    public int sourceType;
    public String lrcPath;
    public String singer;
    public String imgPath;
    public String thumImgPath;
    public int isLocal;
    public int isDownloaded;
    public int isPlayed;
    public String des;
    public String publicTime;

    /**
     * Any object may be stored here, and its runtime type decides how it survives parceling (see
     * writeToParcel(Parcel)).
     */
    public Object transportable;

    public String albumId;

    public String albumName;

    public EglSong() {
    }

    public static final Creator<EglSong> CREATOR = new Creator<EglSong>() {
        @Override
        public EglSong createFromParcel(Parcel in) {
            return new EglSong(in);
        }

        @Override
        public EglSong[] newArray(int size) {
            return new EglSong[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Delegates to the one-argument overload; the flags are not passed on.
        writeToParcel(dest);
    }

    private EglSong(Parcel parcel) {
        readFromParcel(parcel);
    }

    /**
     * The field order here is the wire format, and readFromParcel must match it field for field.
     */
    public void writeToParcel(Parcel parcel) {
        parcel.writeInt(sourceType);
        parcel.writeString(songId);
        parcel.writeString(Name);
        parcel.writeString(Path);
        parcel.writeString(lrcPath);
        parcel.writeString(singer);
        parcel.writeString(imgPath);
        parcel.writeString(thumImgPath);
        parcel.writeInt(isLocal);
        parcel.writeInt(isDownloaded);
        parcel.writeInt(isPlayed);
        parcel.writeString(des);
        parcel.writeString(publicTime);
        parcel.writeString(albumId);
        parcel.writeString(albumName);
        // Tags are -1 for null, 1 for Serializable, 2 for Parcelable (preceded by its class name)
        // and 0 for anything else, which is sent as its toString text. Serializable is checked
        // first, so an object implementing both interfaces is tagged 1.
        if (transportable != null) {
            if (transportable instanceof Serializable) {
                parcel.writeInt(1);
                parcel.writeSerializable((Serializable) transportable);
            } else if (transportable instanceof Parcelable) {
                parcel.writeInt(2);
                parcel.writeString(transportable.getClass().getName());
                parcel.writeParcelable((Parcelable) transportable, 1);
            } else {
                parcel.writeInt(0);
                // Only the text is kept, so an object of any other type comes back from the parcel
                // as a String.
                parcel.writeString(transportable.toString());
            }
        } else {
            parcel.writeInt(-1);
        }
    }

    /**
     * Public so an existing instance can be refilled; every field is overwritten in write order.
     */
    public void readFromParcel(Parcel parcel) {
        sourceType = parcel.readInt();
        songId = parcel.readString();
        Name = parcel.readString();
        Path = parcel.readString();
        lrcPath = parcel.readString();
        singer = parcel.readString();
        imgPath = parcel.readString();
        thumImgPath = parcel.readString();
        isLocal = parcel.readInt();
        isDownloaded = parcel.readInt();
        isPlayed = parcel.readInt();
        des = parcel.readString();
        publicTime = parcel.readString();
        albumId = parcel.readString();
        albumName = parcel.readString();
        int type = parcel.readInt();
        // Tag -1 matches no case, so transportable keeps whatever value it already had, which is
        // null for an instance built by the CREATOR.
        switch (type) {
            case 0:
                transportable = parcel.readString();
                break;
            case 1:
                transportable = parcel.readSerializable();
                break;
            case 2:
                String className = parcel.readString();
                try {
                    // The class name written before the payload supplies the loader for
                    // readParcelable. If the class is missing, the stack trace is printed and
                    // transportable is left unchanged.
                    Class<?> clz = Class.forName(className);
                    transportable = parcel.readParcelable(clz.getClassLoader());
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // Debug text only. The sourceType and album_id labels have no colon, so a source type of 3
        // prints as "sourceType3".
        return "Id:" + songId + "   Name:" + Name + "   Path:" + Path + "   singer:" + singer + "  sourceType" + sourceType + "  isLocal:"
                + isLocal + "  album_id" + albumId;
    }

    /**
     * Returns true only when this songId is non-null and equals the other songId. With a null
     * songId the result is false for every argument, this object included.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof EglSong) {
            EglSong other = (EglSong) obj;
            return songId != null && songId.equals(other.songId);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // With a null songId the hash is 31*1 + (-1) = 30; otherwise it is 31 plus the string
        // hash, so equal ids give equal hashes.
        int result = 1;
        result = 31 * result + (songId == null ? -1 : songId.hashCode());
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

    /**
     * Plain assignment; the parcel tag is chosen at write time from the object's runtime type, so
     * nothing else needs updating here.
     */
    public void setTransportable(Object transportable) {
        this.transportable = transportable;
    }
}
