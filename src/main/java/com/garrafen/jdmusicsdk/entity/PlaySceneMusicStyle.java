/*
 * Plain holder of a keyword, a folder id and a song id, all strings that stay null until set;
 * unlike the index-based holder, it selects music by identifiers.
 */
package com.garrafen.jdmusicsdk.entity;

/**
 * 启动音乐应用传入的Entiy，播放音乐
 */
public class PlaySceneMusicStyle {

	/**
	 * 源文件名
	 */
	private String keyWord;
	/**
	 * 文件夹ID
	 */
    private String folderId;
	/**
	 * 音乐ID
	 */
	private String songId;

	public String getKeyWord() {
		return keyWord;
	}

	public void setKeyWord(String keyWord) {
		this.keyWord = keyWord;
	}

	public String getFolderId() {
		return folderId;
	}

	public void setFolderId(String folderId) {
		this.folderId = folderId;
	}

	public String getSongId() {
		return songId;
	}

	public void setSongId(String songId) {
		this.songId = songId;
	}
}
