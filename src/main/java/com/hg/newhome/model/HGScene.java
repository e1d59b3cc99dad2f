/*
 * Serializable data holder for one scene. It holds gateway ids, an optional music id, and timer,
 * duration and mode fields. The constructor sets only sceneName; everything else starts at its
 * default until a setter runs. Every field is a String or a primitive, so Java serialization
 * writes the whole object without extra handling.
 */
package com.hg.newhome.model;

import java.io.Serializable;

public class HGScene implements Serializable {

    private int id = -1;
    private String sceneName;
    private int gatewayType;
    /**
     * picPath is an int here, unlike the String path in HGGroup, and starts at -1 until setPicPath
     * is called.
     */
    private int picPath = -1;
    private int fbId;
    private String hueId;
    private String musicId;

    public HGScene(String sceneName) {
        this.sceneName = sceneName;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSceneName() {
        return sceneName;
    }

    public void setSceneName(String sceneName) {
        this.sceneName = sceneName;
    }

    public int getGatewayType() {
        return gatewayType;
    }

    public void setGatewayType(int gatewayType) {
        this.gatewayType = gatewayType;
    }

    public int getPicPath() {
        return picPath;
    }

    public void setPicPath(int picPath) {
        this.picPath = picPath;
    }

    public int getFbId() {
        return fbId;
    }

    public void setFbId(int fbId) {
        this.fbId = fbId;
    }

    public String getHueId() {
        return hueId;
    }

    public void setHueId(String hueId) {
        this.hueId = hueId;
    }

    public String getMusicId() { return musicId; }

    public void setMusicId(String musicId) { this.musicId = musicId; }

    /**
     * dbid is kept apart from id; both start at -1 until their setters run.
     */
    private int dbid = -1;
    public int getDbid() {
        return dbid;
    }

    public void setDbid(int dbid) {
        this.dbid = dbid;
    }

    private int duration;
    public int getDuration(){
        return duration;
    }

    public void setDuration(int duration){this.duration=duration;}

    /**
     * timerh and timerm both start at -1 while unset, whereas duration and workmode start at 0.
     */
    private int timerh=-1;
    public int getTimerh(){
        return timerh;
    }

    public void setTimerh(int timerh){this.timerh=timerh;}

    private int timerm=-1;
    public int getTimerm(){
        return timerm;
    }

    public void setTimerm(int timerm){this.timerm=timerm;}

    private int workmode;
    public int getWorkmode(){
        return workmode;
    }

    public void setWorkmode(int workmode){this.workmode=workmode;}

    private String stts;
    public String getStts(){
        return stts;
    }

    public void setStts(String stts){this.stts=stts;}

    private String etts;
    public String getEtts(){
        return etts;
    }

    public void setEtts(String etts){this.etts=etts;}
}
