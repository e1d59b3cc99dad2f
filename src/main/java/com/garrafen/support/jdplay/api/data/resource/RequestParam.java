/*
 * Holds the parameters of one resource request and carries them across Android Parcels. The values
 * are an id, a name, a level and a type, a music source with its numeric id, page info, an
 * extension string, and two untyped objects, parent and transportable. Changes go through plain
 * setters or through an Editor from edit(), which copies the current values, collects chained put
 * calls and writes them all back into the same instance on commit. writeToParcel and the Parcel
 * constructor share one fixed field order, and an int tag ahead of parent and transportable says
 * how each was written. Equality and hashing look only at id, name, type and level.
 */
package com.garrafen.support.jdplay.api.data.resource;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

import com.garrafen.jdmusicsdk.entity.PageInfo;

import java.io.Serializable;
import java.util.Objects;

/**
 * Mutable holder: commit and the setters change this instance in place and never make a copy.
 */
public class RequestParam implements Parcelable {
    /**
     * Non-static inner class, so each Editor is bound to the RequestParam that made it; both
     * constructors are private, which leaves edit() as the way to get one.
     */
    public class Editor {

        private String id;
        private Object parent;
        private String name;
        private int level;
        private MusicSource musicSource;
        private int musicSourceId;
        private PageInfo pageInfo;
        private int type;
        private String ext1;
        private Object transportable;
        /**
         * The instance that commit writes into and returns.
         */
        private RequestParam param;

        private Editor() {
        }

        /**
         * Snapshots every field except version, so puts made before commit leave the source
         * untouched, and an Editor dropped without commit changes nothing.
         */
        private Editor(RequestParam param) {
            this.parent = param.parent;
            this.name = param.name;
            this.id = param.id;
            this.level = param.level;
            this.pageInfo = param.pageInfo;
            this.musicSource = param.musicSource;
            this.musicSourceId = param.musicSourceId;
            this.type = param.type;
            this.transportable = param.transportable;
            this.param = param;
            this.ext1 = param.ext1;
        }

        /**
         * Writes every edited field back into the same RequestParam and returns it for chaining.
         * Because id, name, type and level feed hashCode, committing new values to an instance
         * stored in a HashSet or used as a HashMap key leaves it filed under its old hash.
         */
        public RequestParam commit() {
            param.name = this.name;
            param.id = this.id;
            param.musicSourceId = this.musicSourceId;
            param.level = this.level;
            param.pageInfo = this.pageInfo;
            param.musicSource = this.musicSource;
            param.type = this.type;
            param.ext1 = this.ext1;
            param.parent = this.parent;
            param.transportable = this.transportable;
            return param;
        }

        /**
         * Each put changes only the Editor's copy and returns the Editor so calls chain, as in
         * edit().putId("a").putLevel(2).commit().
         */
        public Editor putId(String id) {
            this.id = id;
            return this;
        }

        public Editor putName(String name) {
            this.name = name;
            return this;
        }

        public Editor putParent(Object parent) {
            this.parent = parent;
            return this;
        }

        public Editor putLevel(int level) {
            this.level = level;
            return this;
        }

        public Editor putMusicSource(MusicSource source) {
            this.musicSource = source;
            return this;
        }

        public Editor putMusicSourceId(int sourceId) {
            this.musicSourceId = sourceId;
            return this;
        }

        public Editor putPageInfo(PageInfo pageInfo) {
            this.pageInfo = pageInfo;
            return this;
        }

        public Editor putType(int type) {
            this.type = type;
            return this;
        }

        public Editor putExt1(String ext1) {
            this.ext1 = ext1;
            return this;
        }

        public Editor putTransportable(Object obj) {
            this.transportable = obj;
            return this;
        }

    }

    /**
     * Android looks up this static CREATOR field to rebuild instances; createFromParcel hands the
     * Parcel to the private constructor, which must read exactly what writeToParcel wrote.
     */
    public static final Creator<RequestParam> CREATOR = new Creator<RequestParam>() {
        @Override
        public RequestParam[] newArray(int size) {
            return new RequestParam[size];
        }

        @Override
        public RequestParam createFromParcel(Parcel source) {
            return new RequestParam(source);
        }
    };
    private String id;
    private String name;
    private MusicSource musicSource;
    private int musicSourceId;
    private PageInfo pageInfo;
    private int level;
    private int type;
    private Object parent;
    /**
     * Kept only in memory: neither Editor nor the Parcel code copies it, so a rebuilt instance has
     * version 0.
     */
    private int version;
    private String ext1;
    private Object transportable;
    
    /**
     * Tags written ahead of parent and transportable: 1 means a Serializable
     * follows, 2 means a class name followed by a Parcelable, and 0 means nothing follows.
     */
    private final int TypeSerializable = 1;
    private final int TypeParcelable = 2;

    /**
     * Adds 37 times each non-null string hash to type and level, in int arithmetic that wraps on
     * overflow; a null string adds 0. Example: id and name null, type 3, level 2 gives 5. It reads
     * the same four fields that equals compares, so equal objects get equal hashes.
     */
    public int hashCode() {
        int sum = 0;
        sum += id == null ? 0 : 37 * id.hashCode();
        sum += name == null ? 0 : 37 * name.hashCode();
        sum += type;
        sum += level;
        return sum;
    }

    @Override
    public boolean equals(Object o) {
        // A null argument also fails this instanceof test and returns false.
        if (!(o instanceof RequestParam)) {
            return false;
        }
        RequestParam other = (RequestParam) o;

        // Objects.equals lets two null ids or names count as equal; musicSource, pageInfo, ext1,
        // parent and transportable are ignored, so two requests that differ only in page compare
        // equal.
        return (Objects.equals(this.id, other.id) && Objects.equals(this.name, other.name) && this.type == other.type && this.level == other.level);
    }

    /**
     * Copies only id, name, parent, level and pageInfo from the Editor; every other field keeps
     * its default of null or 0.
     */
    private RequestParam(Editor editor) {
        this.id = editor.id;
        this.name = editor.name;
        this.parent = editor.parent;
        this.level = editor.level;
        this.pageInfo = editor.pageInfo;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    public MusicSource getMusicSource() {
        return this.musicSource;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Object getTransportable() {
        return transportable;
    }

    public Object getParent() {
        return parent;
    }

    public PageInfo getPageInfo() {
        return pageInfo;
    }

    public int getLevel() {
        return level;
    }

    public int getType() {
        return type;
    }

    public String getExt1() {
        return ext1;
    }

    /**
     * Returns a new Editor seeded with the current values; nothing on this object changes until
     * that Editor's commit runs.
     */
    public Editor edit() {
        return new Editor(this);
    }

    public RequestParam() {

    }

    /**
     * Reads in exactly the order writeToParcel writes: id, name, level, music source id, pageInfo,
     * ext1, type, musicSourceId, then the tagged parent and the tagged transportable.
     */
    private RequestParam(Parcel in) {
        id = in.readString();
        name = in.readString();
        level = in.readInt();
        int sourceId = in.readInt();
        // Integer.MIN_VALUE is the marker that writeToParcel uses for a null musicSource; any
        // other value goes through MusicSource.valueOf.
        musicSource = sourceId == Integer.MIN_VALUE ? null : MusicSource.valueOf(sourceId);
        // PageInfo's own class loader lets the Parcel find its CREATOR; a null pageInfo that was
        // written comes back as null.
        pageInfo = in.readParcelable(PageInfo.class.getClassLoader());
        ext1 = in.readString();
        type = in.readInt();
        musicSourceId = in.readInt();
        // 解析parent字段
        switch (in.readInt()) {
        // A tag of 0, or any value other than the two constants, matches no case and leaves parent
        // null without reading further.
        case TypeSerializable:
            parent = in.readSerializable();
            break;
        case TypeParcelable:
            try {
                // The class name written before the Parcelable picks the class loader. If the
                // class can't be found, its Parcelable can't be read past, so reading fails.
                parent = in.readParcelable(Class.forName(in.readString()).getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new BadParcelableException(e);
            }
            break;
        }
        // 解析transportable字段
        switch (in.readInt()) {
        // Read after parent because it was written after it; the tags mean the same, and an
        // unmatched tag leaves transportable null.
        case TypeSerializable:
            transportable = in.readSerializable();
            break;
        case TypeParcelable:
            try {
                transportable = in.readParcelable(Class.forName(in.readString()).getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new BadParcelableException(e);
            }
            break;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes is the wire format. Adding or moving a field here needs the
        // same change in the Parcel constructor, or every later read is shifted.
        dest.writeString(id);
        dest.writeString(name);
        dest.writeInt(level);
        // Stored as its numeric id and turned back into a MusicSource with
        // MusicSource.valueOf(int) when read; a source never set goes as Integer.MIN_VALUE and
        // reads back as null.
        dest.writeInt(musicSource == null ? Integer.MIN_VALUE : musicSource.getId());
        // writeParcelable records a null pageInfo, so the reader gets null back.
        dest.writeParcelable(pageInfo, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        dest.writeString(ext1);
        dest.writeInt(type);
        dest.writeInt(musicSourceId);
        
        // 写parent字段
        if (parent instanceof Serializable) {
            // Serializable is tested first, so an object that is both Serializable and Parcelable
            // is written the Serializable way.
            dest.writeInt(TypeSerializable);
            dest.writeSerializable((Serializable) parent);
        } else if (parent instanceof Parcelable) {
            dest.writeInt(TypeParcelable);
            // The runtime class name goes ahead of the object so the reader can load that class
            // with Class.forName and take its class loader.
            dest.writeString(parent.getClass().getName());
            dest.writeParcelable((Parcelable) parent, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        } else {
            // Null, or an object that is neither Serializable nor Parcelable, is dropped: only tag
            // 0 is written and the reader gets null.
            dest.writeInt(0);
        }
        // 写transportable字段
        if (transportable instanceof Serializable) {
            // Same tagging as parent: 1 plus the Serializable, 2 plus the class name and
            // Parcelable, otherwise 0 alone.
            dest.writeInt(TypeSerializable);
            dest.writeSerializable((Serializable) transportable);
        } else if (transportable instanceof Parcelable) {
            dest.writeInt(TypeParcelable);
            dest.writeString(transportable.getClass().getName());
            dest.writeParcelable((Parcelable) transportable, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        } else {
            dest.writeInt(0);
        }
    }

    public void setExt1(String ext1) {
        this.ext1 = ext1;
    }

    /**
     * id, name, type and level feed equals and hashCode, so changing them on an instance already
     * used as a hash key loses it there.
     */
    public void setId(String id) {
        this.id = id;
    }

    public void setMusicSource(MusicSource musicSource) {
        this.musicSource = musicSource;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPageInfo(PageInfo pageInfo) {
        this.pageInfo = pageInfo;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getMusicSourceId() {
        return musicSourceId;
    }

    public void setMusicSourceId(int musicSourceId) {
        this.musicSourceId = musicSourceId;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

}
