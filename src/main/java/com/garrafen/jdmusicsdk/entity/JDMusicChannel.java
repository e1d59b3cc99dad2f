/*
 * Describes one audio channel (id, name, image path, song list type, default flag, a songs string
 * and an optional extra object) and moves it across process boundaries as a Parcelable. setExt1
 * records a type tag and class name for the extra object. writeToParcel writes the plain fields,
 * then the tag, the class name and the payload. readFromParcel reads them back in the same order,
 * either from the private CREATOR constructor or on an existing instance. Equality and hashing use
 * id alone.
 */
package com.garrafen.jdmusicsdk.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 音频通道信息
 */

public class JDMusicChannel implements Parcelable {
    /**
     * Tag values that say how ext1 is parceled: 0 as text, 1 as a Parcelable and 2 as a
     * Serializable.
     */
    private final int TypeNull = 0;
    private final int TypeParcelable = 1;
    private final int TypeSerializeable = 2;

    private int type = TypeNull;
    private String className = "";
    private String imagePath;
    private Object ext1;

    private String id;
    private String name;
    private int songListType;
    private int isDefault;

    public String getSongs() {
        return songs;
    }

    public void setSongs(String songs) {
        this.songs = songs;
    }

    private String songs;

    public int getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(int isDefault) {
        this.isDefault = isDefault;
    }

    public int getSongListType() {
        return songListType;
    }

    public void setSongListType(int songListType) {
        this.songListType = songListType;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Uses id only, which is consistent with equals; a null id hashes to 0.
     */
    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    /**
     * Equal when the ids match, including when both are null; all other fields are ignored.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof JDMusicChannel) {
            String otherId = ((JDMusicChannel) obj).id;
            return id == null ? otherId == null : id.equals(otherId);
        }
        return false;
    }

    public static final Creator<JDMusicChannel> CREATOR = new Creator<JDMusicChannel>() {
        @Override
        public JDMusicChannel createFromParcel(Parcel in) {
            return new JDMusicChannel(in);
        }

        @Override
        public JDMusicChannel[] newArray(int size) {
            return new JDMusicChannel[size];
        }
    };

    private JDMusicChannel(Parcel parcel) {
        readFromParcel(parcel);
    }

    public JDMusicChannel() {
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public Object getExt1() {
        return ext1;
    }

    /**
     * Serializable wins over Parcelable when the object is both. Null or any other object selects
     * tag 0 and keeps the previous className.
     */
    public void setExt1(Object ext1) {
        this.ext1 = ext1;
        if (this.ext1 instanceof Serializable) {
            type = TypeSerializeable;
            className = this.ext1.getClass().getName();
        } else if (this.ext1 instanceof Parcelable) {
            type = TypeParcelable;
            className = this.ext1.getClass().getName();
        } else {
            type = TypeNull;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must mirror readFromParcel exactly.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(imagePath);
        dest.writeInt(songListType);
        dest.writeInt(isDefault);
        dest.writeString(songs);
        dest.writeInt(type);
        dest.writeString(className);
        switch (type) {
            case TypeParcelable:
                dest.writeParcelable((Parcelable) ext1, 1);
                break;
            case TypeSerializeable:
                dest.writeSerializable((Serializable) ext1);
                break;
            // Tag 0 still writes a string. Null stays null, and any other object is reduced to its
            // toString text, so it comes back from the parcel as a String.
            default:
                dest.writeString(ext1 == null ? null : ext1.toString());
                break;
        }
    }

    /**
     * Public so an existing instance can be refilled; each field is overwritten, and ext1 becomes
     * a String for tag 0.
     */
    public void readFromParcel(Parcel parcel) {
        id = parcel.readString();
        name = parcel.readString();
        imagePath = parcel.readString();
        songListType = parcel.readInt();
        isDefault = parcel.readInt();
        songs = parcel.readString();
        type = parcel.readInt();
        className = parcel.readString();
        switch (type) {
            case TypeSerializeable:
                ext1 = parcel.readSerializable();
                break;
            case TypeParcelable:
                try {
                    // The class name from the parcel gives the loader. If the class is missing,
                    // the stack trace is printed and ext1 keeps its previous value.
                    Class<?> clz = Class.forName(className);
                    ext1 = parcel.readParcelable(clz.getClassLoader());
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            default:
                ext1 = parcel.readString();
                break;
        }
    }

    @Override
    public String toString() {
        // Includes the three tag constants but leaves out songs.
        return "JDMusicChannel{" +
                "TypeNull=" + TypeNull +
                ", TypeParcelable=" + TypeParcelable +
                ", TypeSerializeable=" + TypeSerializeable +
                ", type=" + type +
                ", className='" + className + '\'' +
                ", imagePath='" + imagePath + '\'' +
                ", ext1=" + ext1 +
                ", id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", songListType=" + songListType +
                ", isDefault=" + isDefault +
                '}';
    }
}
