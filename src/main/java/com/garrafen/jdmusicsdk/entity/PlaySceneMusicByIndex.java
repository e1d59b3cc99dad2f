/*
 * Plain holder of a keyword and two positions for selecting music by index; nothing is checked, so
 * the ints stay 0 and the keyword stays null until set.
 */
package com.garrafen.jdmusicsdk.entity;

/**
 * 启动音乐应用时传入实体，播放音乐
 */
public class PlaySceneMusicByIndex {

	/**
	 * 源文件名
	 */
	private String keyWord;
	/**
	 * 文件夹排序(只针对歌单)
	 */
	private int folderIndex;
	/**
	 * 音乐排序
	 */
	private int songIndex;

	public String getKeyWord() {
		return keyWord;
	}

	public void setKeyWord(String keyWord) {
		this.keyWord = keyWord;
	}

	public int getFolderIndex() {
		return folderIndex;
	}

	public void setFolderIndex(int folderIndex) {
		this.folderIndex = folderIndex;
	}

	public int getSongIndex() {
		return songIndex;
	}

	public void setSongIndex(int songIndex) {
		this.songIndex = songIndex;
	}

}
