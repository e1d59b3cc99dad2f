package com.garrafen.support.jdplay.api.data;

/**
 * The song playing. id is itself JSON holding the song id (see JdSongId).
 */
public class MediaMetadata {
    /**
     * Parse this as JdSongId JSON to get the song id; the text is not the id itself.
     */
    public String id;
    public String title;
    public String creator;
    public String uri;
    public String albumurl;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCreator() {
        return creator;
    }

    public String getUri() {
        return uri;
    }

    public String getAlbumurl() {
        return albumurl;
    }
}
