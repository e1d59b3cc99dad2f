package com.garrafen.jdmusicsdk.entity;

import java.util.List;

/**
 * 本地情景音乐: one scene folder on the SD card and its songs, as the player lists them.
 */
public class LocalSceneMusic {
    /**
     * Fields are public with no accessors, so they are set and read directly.
     */
    public String folderId;
    public String folderName;
    public List<EglSong> songs;
}
