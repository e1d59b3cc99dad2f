/*
 * Describes one browsable entry, identified by id, with display data plus navigation hints:
 * nextType says what selecting the entry does and nextlevel holds an integer level that defaults
 * to 1. It can carry one extra object, ext1, which setExt1 tags as Serializable or Parcelable and
 * whose class name it records so the Parcelable round trip can rebuild it. Equality and hashing
 * depend only on id. writeToParcel and the private Parcel constructor must handle the same fields
 * in the same order.
 */
package com.garrafen.support.jdplay.api.data.resource;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 包含以下数据
 * 1.MusicResource 2. SongList 3. Song
 */
public class BCategory implements Parcelable {
    /**
     * Values stored in nextType; a new entry starts with Category (1).
     */
    public interface NextType{
        int Category=1;//跳入下一级列表
        int SongList=2;
        int Song=3;
        int PlaySongList=4;
        int PlaySong=5;
    }
    private String id , name;
    /**
     * Tags kept in type that tell writeToParcel and the Parcel constructor how ext1 is encoded;
     * TypeNull means no payload is written or read.
     */
    private final int TypeNull=0;
    private final int TypeParcelable=1;
    private final int TypeSerializeable=2;
    private Object ext1;
    private int type= TypeNull;
    private String className="";
    private boolean isShowIndexNum=true;
    private int nextlevel=1; //差于的层级
    private int nextType= NextType.Category;
    private String imagePath;
    private String groupID;
    private String groupName;
    private int songListType;//歌单类型
    public BCategory() {
    }

    public int getNextlevel() {
        return nextlevel;
    }

    public void setNextlevel(int nextlevel) {
        this.nextlevel = nextlevel;
    }

    public int getNextType() {
        return nextType;
    }

    public void setNextType(int nextType) {
        this.nextType = nextType;
    }

    public int getSongListType() {
        return songListType;
    }

    public void setSongListType(int songListType) {
        this.songListType = songListType;
    }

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

    public String getGroupID() {
        return groupID;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    @Override
    public int hashCode() {
        // Hashes only id, matching equals, so two entries with the same id hash alike; a null id
        // hashes to 0.
        return id == null ? 0 : id.hashCode();
    }
    @Override
    public boolean equals(Object o) {
        // Entries are equal when their ids match, with two null ids counting as equal; every other
        // field is ignored.
        if (o instanceof BCategory){
            String otherId = ((BCategory) o).id;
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

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public Object getExt1() {
        return ext1;
    }

    public void setExt1(Object ext1) {
        this.ext1 = ext1;
        // Serializable is tested first, so an object implementing both interfaces travels through
        // writeSerializable. When the new value is neither, including null, type and className
        // keep the values they already held.
        if (this.ext1 instanceof Serializable){
            type=TypeSerializeable ;
            className=this.ext1.getClass().getName();
        }else if (this.ext1 instanceof Parcelable){
            type=TypeParcelable;
            className=this.ext1.getClass().getName();
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other misaligns every later read.
     */
    private BCategory(Parcel parcel) {
        setGroupName(parcel.readString());
        setGroupID(parcel.readString());
        setId(parcel.readString());
        setName(parcel.readString());
        nextlevel=parcel.readInt();
        // The boolean travels as an int: 1 means true and any other value is read as false.
        isShowIndexNum=parcel.readInt()==1;
        imagePath=parcel.readString();
        songListType=parcel.readInt();
        type=parcel.readInt();
        className=parcel.readString();
        nextType=parcel.readInt();
        // The recorded class name is loaded only to get a class loader for readParcelable; if it
        // cannot be found, the stack trace is printed and ext1 stays null. TypeNull reads no
        // payload.
        switch (type){
            case TypeParcelable:
                try {
                    Class<?> forName = Class.forName(className);
                    ext1=parcel.readParcelable(forName.getClassLoader());
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case TypeSerializeable:
                ext1=parcel.readSerializable();
                break;
        }
    }
    /**
     * Used by Android to rebuild entries and arrays of entries from a Parcel, delegating to the
     * private constructor.
     */
    public static final Parcelable.Creator<BCategory> CREATOR = new Creator<BCategory>() {
        @Override
        public BCategory createFromParcel(Parcel in) {
            return new BCategory(in);
        }

        @Override
        public BCategory[] newArray(int size) {
            return new BCategory[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(getGroupName());
        parcel.writeString(getGroupID());
        parcel.writeString(getId());
        parcel.writeString(getName());
        parcel.writeInt(nextlevel);
        parcel.writeInt(isShowIndexNum?1:0);
        parcel.writeString(imagePath);
        parcel.writeInt(songListType);
        parcel.writeInt(type);
        parcel.writeString(className);
        parcel.writeInt(nextType);
        // The payload goes last and only for a set tag, matching the switch in the Parcel
        // constructor.
        switch (type){
            case TypeParcelable:
                parcel.writeParcelable((Parcelable) ext1,Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                break;
            case TypeSerializeable:
                parcel.writeSerializable((Serializable) ext1);
                break;
        }
    }
}
