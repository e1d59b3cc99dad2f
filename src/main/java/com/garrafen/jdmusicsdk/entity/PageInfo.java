/*
 * Holds paging state (whether paging applies, the page index and the page size) and carries it
 * across processes as a Parcelable. Values can be changed directly through setters or batched
 * through an Editor, which copies them, collects edits and writes them all back to the same
 * instance on commit.
 */
package com.garrafen.jdmusicsdk.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 分页相关信息
 * */
public class PageInfo implements Parcelable{

	/** 是否可以分页 */
	private boolean availablePage = false;
	/** 页码 */
	private int pageIndex = 1;
	/** 页长度 */
	private int pageSize = 30;

	public PageInfo() {

	}

	/**
	 * Reads in the same order writeToParcel writes: index, then size, then the flag stored as 1 or
	 * 0.
	 */
	private PageInfo(Parcel parcel){
		pageIndex = parcel.readInt();
		pageSize = parcel.readInt();
		availablePage = parcel.readInt() == 1;
	}

	public void setAvailablePage(boolean availablePage) {
		this.availablePage = availablePage;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public boolean isAvailablePage() {
		return availablePage;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public int getPageSize() {
		return pageSize;
	}

	public Editor edit(){
		return new Editor(this);
	}

	/**
	 * Non-static inner class, so each Editor is tied to the PageInfo it was made from, and put
	 * calls change only its own copies until commit.
	 */
	public class Editor{
		private PageInfo pageInfo;
		private Editor(PageInfo pageInfo){
			this.pageIndex = pageInfo.pageIndex;
			this.pageSize = pageInfo.pageSize;
			this.availablePage = pageInfo.availablePage;
			this.pageInfo = pageInfo;
		}

		public Editor putPageIndex(int pageIndex){
			this.pageIndex = pageIndex;
			return this;
		}

		public Editor putPageSize(int pageSize){
			this.pageSize = pageSize;
			return this;
		}

		public Editor putAvailablePage(boolean availablePage){
			this.availablePage = availablePage;
			return this;
		}

		/**
		 * Writes all three values back to the source object and returns that same instance rather
		 * than a new one.
		 */
		public PageInfo commit(){
			pageInfo.pageIndex = this.pageIndex;
			pageInfo.pageSize = this.pageSize;
			pageInfo.availablePage = this.availablePage;
			return pageInfo;
		}

		/**
		 * These initializers run before the constructor body, which then overwrites them with the
		 * source object's values.
		 */
		private boolean availablePage = false;
		private int pageIndex = 1;
		private int pageSize = 30;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<PageInfo> CREATOR = new Creator<PageInfo>() {
		@Override
		public PageInfo createFromParcel(Parcel source) {
			return new PageInfo(source);
		}

		@Override
		public PageInfo[] newArray(int size) {
			return new PageInfo[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(pageIndex);
		dest.writeInt(pageSize);
		dest.writeInt(availablePage ? 1 : 0);
	}
}
