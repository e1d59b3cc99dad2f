/*
 * Holds one category node (id, name, group, image path, level and type ints, and an optional extra
 * object) and passes it between Android components as a Parcelable. writeToParcel and the private
 * Parcel constructor must handle the same fields in the same order: group name, id, name,
 * nextlevel, index flag, image path, song list type, type tag, class name, nextType, then the ext1
 * payload. setExt1 records the tag and class name that the parcel code later uses to decide how
 * ext1 travels. Equality and hashing depend on id alone.
 */
package com.garrafen.jdmusicsdk.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class BCategory implements Parcelable {
    /**
     * Tag values written to the parcel to say how ext1 follows: 0 means no payload, 1 means a
     * Parcelable and 2 means a Serializable.
     */
    private final int TypeNull = 0;
    private final int TypeParcelable = 1;
    private final int TypeSerializeable = 2;
    private int type = TypeNull;
    private String className = "";
    private String imagePath;
    private Object ext1;
    private String groupName;
    private String id;
    private String name;
    private boolean isShowIndexNum = true;

    public int getNextlevel() {
        return nextlevel;
    }

    public void setNextlevel(int nextlevel) {
        this.nextlevel = nextlevel;
    }

    /**
     * Starts at 1 and travels through the parcel as a plain int.
     */
    private int nextlevel = 1;

    public int getNextType() {
        return nextType;
    }

    public void setNextType(int nextType) {
        this.nextType = nextType;
    }

    /**
     * Defaults to 0, which is none of the NextType constants declared below.
     */
    private int nextType = 0;

    public int getSongListType() {
        return songListType;
    }

    public void setSongListType(int songListType) {
        this.songListType = songListType;
    }

    private int songListType;

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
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

    private String groupID;

    public String getGroupID() {
        return groupID;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    /**
     * Hashes id only, which matches equals; a null id hashes to 0.
     */
    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    /**
     * Two categories are equal when their ids match, including when both ids are null. Every other
     * field is ignored, so a hash set keeps only one of several same-id entries.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof BCategory) {
            String otherId = ((BCategory) obj).id;
            return id == null ? otherId == null : id.equals(otherId);
        }
        return false;
    }

    public boolean isShowIndexNum() {
        return isShowIndexNum;
    }

    public void setShowIndexNum(boolean showIndexNum) {
        isShowIndexNum = showIndexNum;
    }

    public static final Creator<BCategory> CREATOR = new Creator<BCategory>() {
        @Override
        public BCategory createFromParcel(Parcel in) {
            return new BCategory(in);
        }

        @Override
        public BCategory[] newArray(int size) {
            return new BCategory[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other shifts every later value.
     */
    private BCategory(Parcel parcel) {
        setGroupName(parcel.readString());
        setId(parcel.readString());
        setName(parcel.readString());
        nextlevel = parcel.readInt();
        // The boolean travels as 1 or 0, and any value other than 1 reads back as false.
        isShowIndexNum = parcel.readInt() == 1;
        imagePath = parcel.readString();
        songListType = parcel.readInt();
        type = parcel.readInt();
        className = parcel.readString();
        nextType = parcel.readInt();
        // Tag 0 reads no payload, so ext1 stays null.
        switch (type) {
            case TypeSerializeable:
                ext1 = parcel.readSerializable();
                break;
            case TypeParcelable:
                try {
                    // The stored class name supplies the class loader needed to rebuild the
                    // Parcelable. If the class cannot be found, the stack trace is printed and
                    // ext1 stays null.
                    Class<?> clz = Class.forName(className);
                    ext1 = parcel.readParcelable(clz.getClassLoader());
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    public BCategory() {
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
     * Serializable is tested first, so an object that is both Serializable and Parcelable is
     * tagged 2. Null or any other object sets tag 0 and leaves className as it was.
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

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getGroupName());
        dest.writeString(getId());
        dest.writeString(getName());
        dest.writeInt(nextlevel);
        dest.writeInt(isShowIndexNum ? 1 : 0);
        dest.writeString(imagePath);
        dest.writeInt(songListType);
        dest.writeInt(type);
        dest.writeString(className);
        dest.writeInt(nextType);
        switch (type) {
            case TypeNull:
                break;
            case TypeParcelable:
                // Flag 1 (Parcelable.PARCELABLE_WRITE_RETURN_VALUE) is handed on to the nested
                // object's own writeToParcel.
                dest.writeParcelable((Parcelable) ext1, 1);
                break;
            case TypeSerializeable:
                dest.writeSerializable((Serializable) ext1);
                break;
        }
    }

    /**
     * Named int values 1 to 5 that nextType can hold.
     */
    public interface NextType {
        int Category = 1;
        int SongList = 2;
        int Song = 3;
        int PlaySongList = 4;
        int PlaySong = 5;
    }
}
