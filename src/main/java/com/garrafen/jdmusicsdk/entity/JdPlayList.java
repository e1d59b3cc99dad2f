/*
 * Plain holder for a play list, kept as public snake_case fields with getters and setters: id,
 * type, name, an ext1 string, a bind key, an md5 string and the list of JdSong entries. It defines
 * no equality, hashing or parceling of its own, so instances compare by identity.
 */
package com.garrafen.jdmusicsdk.entity;

import java.util.List;

public class JdPlayList {
    public String song_list_id;
    public int song_list_type;
    public String song_list_name;
    public String ext1;
    public int bind_key;
    public String md5;
    public List<JdSong> songs;

    public int getSong_list_type() {
        return song_list_type;
    }

    public void setSong_list_type(int song_list_type) {
        this.song_list_type = song_list_type;
    }

    public String getSong_list_id() {
        return song_list_id;
    }

    public void setSong_list_id(String song_list_id) {
        this.song_list_id = song_list_id;
    }

    public String getSong_list_name() {
        return song_list_name;
    }

    public void setSong_list_name(String song_list_name) {
        this.song_list_name = song_list_name;
    }

    public int getBind_key() {
        return bind_key;
    }

    public void setBind_key(int bind_key) {
        this.bind_key = bind_key;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getExt1() {
        return ext1;
    }

    public void setExt1(String ext1) {
        this.ext1 = ext1;
    }

    public List<JdSong> getSongs() {
        return songs;
    }

    /**
     * Stores the given list itself rather than a copy, so later changes to that list show through
     * this play list.
     */
    public void setSongs(List<JdSong> songs) {
        this.songs = songs;
    }
}
