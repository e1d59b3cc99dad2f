/*
 * A serializable bean that holds a scene's id, name, icon path and device count, with plain
 * getters and setters and no validation.
 */
package com.eltezo.zllctl;

import java.io.Serializable;

public class SceneData implements Serializable {

	private static final long serialVersionUID = 3854276665568461276L;

	private short sceneId;
	
	private String sceneName;
	
	/**
	 * Stored as a signed byte, so a count above 127 comes out negative once the caller casts it to
	 * byte.
	 */
	private byte deviceNum;
	
	private String sceneIconPath;
	
	
	/**
	 * Leaves every field at its default: the id and device count are 0, and the name and icon path
	 * are null.
	 */
	public SceneData() {
		
	}
	
	/**
	 * Sets only the id, name and path, so deviceNum stays 0 until setDeviceNum is called.
	 */
	public SceneData(short id, String name, String path) {
		this.sceneId = id;
		this.sceneName = name;
		this.sceneIconPath = path;
	}

	public byte getDeviceNum() {
		return deviceNum;
	}

	public String getSceneIconPath() {
		return sceneIconPath;
	}

	public short getSceneId() {
		return sceneId;
	}

	public String getSceneName() {
		return sceneName;
	}

	public void setDeviceNum(byte deviceNum) {
		this.deviceNum = deviceNum;
	}

	public void setSceneIconPath(String sceneIconPath) {
		this.sceneIconPath = sceneIconPath;
	}

	public void setSceneId(short sceneId) {
		this.sceneId = sceneId;
	}

	public void setSceneName(String sceneName) {
		this.sceneName = sceneName;
	}
	
	
}
