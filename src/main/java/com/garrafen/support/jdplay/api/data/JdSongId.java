/*
 * The song id parsed from the JSON held in MediaMetadata's id.
 */
package com.garrafen.support.jdplay.api.data;

public class JdSongId {
    public String songId;

    public String getSongId() {
        return songId;
    }
}
