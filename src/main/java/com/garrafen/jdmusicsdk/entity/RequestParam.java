/*
 * Describes a query sent to the server: an item id and name, its parent and depth, the provider,
 * paging and extra data. Instances are built with the no-arg constructor and setters, or changed
 * through an Editor whose commit writes its copies back into the same object. Hashing and equality
 * use only id, name, type and level. For cross-process transfer the fields go into a Parcel in a
 * fixed order, and the two Object fields are tagged so the reader knows whether to restore them as
 * Serializable or Parcelable or to leave them null.
 */
package com.garrafen.jdmusicsdk.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 服务端请求参数
 */
public class RequestParam implements Parcelable {

	private String id;
	private String name;
	private Object parent;
	private int level;
	private MusicSource musicSource;
	private PageInfo pageInfo;
	private String ext1;
	/** 区分 是伴侣请求 还是 小达请求*/
	private int type;
	private int musicSourceId;
	private int version;

	/**
	 * Consistent with equals, since only id, name, type and level count. For example, id "a"
	 * (hashCode 97), a null name, type 1 and level 2 give 37*97 + 0 + 1 + 2 = 3592.
	 */
	@Override
	public int hashCode() {
		int k = 37;
		int idHash = id == null?0:k*id.hashCode();
		int nameHash = name == null?0:k*name.hashCode();
		return idHash + nameHash + type + level;
	}

	@Override
	public boolean equals(Object o) {
		if(!(o instanceof RequestParam)){
			return false;
		}

		RequestParam r = (RequestParam)o;

		if((id == null ? r.id == null : id.equals(r.id)) && (name == null ? r.name == null : name.equals(r.name)) && type == r.type &&level == r.level){
			return true;
		}
		return false;
	}

	private RequestParam(Editor editor) {
		id = editor.id;
		name = editor.name;
		parent = editor.parent;
		level = editor.level;
		pageInfo = editor.pageInfo;
	}

	public MusicSource getMusicSource() {
		return musicSource;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	private Object transportable;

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
	 * Starts an edit seeded with this object's fields; version is not copied because the Editor
	 * has no field for it.
	 */
	public Editor edit() {
		return new Editor(this);
	}

	public class Editor {
		private RequestParam param;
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

		private Editor() {
		}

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

		public Editor putMusicSource(MusicSource musicSource) {
			this.musicSource = musicSource;
			return this;
		}

		public Editor putMusicSourceId(int musicSourceId) {
			this.musicSourceId = musicSourceId;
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

		public Editor putTransportable(Object transportable) {
			this.transportable = transportable;
			return this;
		}

		/**
		 * Writes every edited field back into the original object and returns it, so nothing on
		 * the object changes until this is called.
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

		private String name;
		private String id;
		private int level;
		private PageInfo pageInfo;
		private MusicSource musicSource;
		private int type;
		private String ext1;
		private int musicSourceId;
		private Object parent;
		private Object transportable;
	}

	public static final Parcelable.Creator<RequestParam> CREATOR = new Parcelable.Creator<RequestParam>() {
		public RequestParam createFromParcel(Parcel in) {
			return new RequestParam(in);
		}

		public RequestParam[] newArray(int size) {
			return new RequestParam[size];
		}
	};

	/**
	 * Tags written before parent and transportable; any other value, including 0, means no object
	 * follows and the field is left null.
	 */
	private final int TypeSerializable = 1;
	private final int TypeParcelable = 2;

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them, and reordering either side
	 * shifts every later read. The provider is rebuilt from its int id through
	 * MusicSource.valueOf.
	 */
	private RequestParam(Parcel parcel) {
		this.id = parcel.readString();
		this.name = parcel.readString();
		this.level = parcel.readInt();
		this.musicSource = MusicSource.valueOf(parcel.readInt());
		this.pageInfo = parcel.readParcelable(PageInfo.class.getClassLoader());
		this.ext1 = parcel.readString();
		this.type = parcel.readInt();

		switch (parcel.readInt()) {
		case TypeSerializable:
			this.parent = parcel.readSerializable();
			break;
		case TypeParcelable:
			// The class name written by writeToParcel supplies the class loader; if that class
			// cannot be found, the stack trace is printed and parent stays null.
			try {
				this.parent = parcel.readParcelable(Class.forName(parcel
						.readString()).getClassLoader());
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			break;
		}

		switch (parcel.readInt()) {
		case TypeSerializable:
			this.transportable = parcel.readSerializable();
			break;
		case TypeParcelable:
			try {
				this.transportable = parcel.readParcelable(Class.forName(
						parcel.readString()).getClassLoader());
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			break;
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeInt(level);
		// musicSource must be set before parceling, since its id is read here and restored on the
		// other side.
		dest.writeInt(musicSource.getId());
		dest.writeParcelable(pageInfo, 1);
		dest.writeString(ext1);
		dest.writeInt(type);

		// Serializable is tested first, so an object that is both Serializable and Parcelable is
		// sent as Serializable.
		if (parent instanceof Serializable) {
			dest.writeInt(TypeSerializable);
			dest.writeSerializable((Serializable) parent);
		} else if (parent instanceof Parcelable) {
			dest.writeInt(TypeParcelable);
			// The concrete class name is written ahead of the object so the reader can load a
			// matching class loader.
			dest.writeString(parent.getClass().getName());
			dest.writeParcelable((Parcelable) parent, 1);
		} else {
			dest.writeInt(0);
		}

		if (transportable instanceof Serializable) {
			dest.writeInt(TypeSerializable);
			dest.writeSerializable((Serializable) transportable);
		} else if (transportable instanceof Parcelable) {
			dest.writeInt(TypeParcelable);
			dest.writeString(transportable.getClass().getName());
			dest.writeParcelable((Parcelable) transportable, 1);
		} else {
			dest.writeInt(0);
		}
	}

	public RequestParam() {

	}

	public void setExt1(String ext1) {
		this.ext1 = ext1;
	}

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
