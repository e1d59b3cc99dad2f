/*
 * Mutable data holder for a group of devices. It holds a name, an image path, a shared state and
 * brightness, and member lists kept separately per gateway: integer ids in fbMember and string ids
 * in hueMember. Only the name is set by the constructor, so both member lists stay null until
 * their setters run.
 */
package com.hg.newhome.model;

import java.util.List;

public class HGGroup {

    /**
     * Stays -1 until setId assigns an id.
     */
    private int id = -1;
    private String groupName;
    private int fbId;
    private String hueId;
    private List<Integer> fbMember;
    private List<String> hueMember;
    /**
     * Stays -1 until setGroupType is called.
     */
    private int groupType = -1;
    private int gatewayType;
    private String picPath;
    /**
     * Starts at 0, not -1 as in HGDevice, so an unset brightness reads as zero.
     */
    private float brightness;
    private boolean state;

    public HGGroup(String groupName) {
        this.groupName = groupName;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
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

    public List<Integer> getFbMember() {
        return fbMember;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through getFbMember.
     */
    public void setFbMember(List<Integer> fbMember) {
        this.fbMember = fbMember;
    }

    public List<String> getHueMember() {
        return hueMember;
    }

    public void setHueMember(List<String> hueMember) {
        this.hueMember = hueMember;
    }

    public int getGroupType() {
        return groupType;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    public int getGatewayType() {
        return gatewayType;
    }

    public void setGatewayType(int gatewayType) {
        this.gatewayType = gatewayType;
    }

    public String getPicPath() {
        return picPath;
    }

    public void setPicPath(String picPath) {
        this.picPath = picPath;
    }

    public boolean getState() {return state;}

    public void setState(boolean state) {this.state = state;}

    public float getBrightness() { return brightness; }

    public void setBrightness(float brightness) { this.brightness = brightness; }
}
