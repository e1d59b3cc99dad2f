/*
 * Plain holder for one song in a play list, with public fields and accessors; two songs count as
 * the same when their source and song id match.
 */
package com.garrafen.jdmusicsdk.entity;

public class JdSong {
    public String song_id;
    public int source;
    public int islocal;
    public String singers;
    public String song_name;
    public String pic_url;
    public String uri;

    public String getSong_name() {
        return song_name;
    }

    public void setSong_name(String song_name) {
        this.song_name = song_name;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public int getIslocal() {
        return islocal;
    }

    public void setIslocal(int islocal) {
        this.islocal = islocal;
    }

    public String getPic_url() {
        return pic_url;
    }

    public void setPic_url(String pic_url) {
        this.pic_url = pic_url;
    }

    public String getSong_id() {
        return song_id;
    }

    public void setSong_id(String song_id) {
        this.song_id = song_id;
    }

    public String getSingers() {
        return singers;
    }

    public void setSingers(String singers) {
        this.singers = singers;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    @Override
    public boolean equals(Object o) {
        // Equal when the source values match and the song ids match, with two null ids counting as
        // a match. Singers, name, picture and uri are ignored.
        if (this == o) return true;

        if (!(o instanceof JdSong)) return false;

        JdSong jdSong = (JdSong) o;

        if (getSource() != jdSong.getSource()) return false;
        return getSong_id() != null ? getSong_id().equals(jdSong.getSong_id())
                : jdSong.getSong_id() == null;

    }

    @Override
    public int hashCode() {
        // Combines the same two fields as equals: for source 2 and a null song_id the result is
        // 2*31 + 0 = 62.
        int result = getSource();
        result = 31 * result + (getSong_id() != null ? getSong_id().hashCode() : 0);
        return result;
    }
}
