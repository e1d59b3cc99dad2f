/*
 * Serializable record describing one mattress and its user, made of String and int fields. It has
 * only the default constructor, so every field starts null or 0 until a setter fills it. HGDevice
 * wraps a list of these as the payload of a MATTRESS device.
 */
package com.hg.newhome.model;

import java.io.Serializable;

public class Mattress implements Serializable {
    /**
     * id is a String here, unlike the int ids of the other model classes.
     */
    private String id;
    private String lastModifiedDate;
    private String bedNum;
    private String groupId;
    private String dsn;//设备号
    private String dosn;
    private int tpId;
    /**
     * Like cardId, cardType, birthday, ulastModifiedDate and sex below, these two fields have no
     * getter or setter in this class. Java serialization still writes and reads them with the rest
     * of the object.
     */
    private int heartbeatUpperAlarm;
    private int breathLowerAlarm;
    private String guardianId;
    private String userId;
    private String timeStamp;
    private String createdDate;
    private String operationId;
    private String activationId;
    private String cardId;
    private String cardType;
    private String birthday;
    private String ulastModifiedDate;
    private String tpUserName;
    private String sex;

    /**
     * Dates and the time stamp are stored as raw Strings; no parsing or format check happens here.
     */
    public String getLastModifiedDate() {
        return lastModifiedDate;
    }

    public void setLastModifiedDate(String lastModifiedDate) {
        this.lastModifiedDate = lastModifiedDate;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getDosn() {
        return dosn;
    }

    public void setDosn(String dosn) {
        this.dosn = dosn;
    }

    public String getGuardianId() {
        return guardianId;
    }

    public void setGuardianId(String guardianId) {
        this.guardianId = guardianId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getOperationId() {
        return operationId;
    }

    public void setOperationId(String operationId) {
        this.operationId = operationId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBedNum() {
        return bedNum;
    }

    public void setBedNum(String bedNum) {
        this.bedNum = bedNum;
    }

    public String getDsn() {
        return dsn;
    }

    public void setDsn(String dsn) {
        this.dsn = dsn;
    }

    public String getActivationId() {
        return activationId;
    }

    public void setActivationId(String activationId) {
        this.activationId = activationId;
    }

    /**
     * tpId is the only int field with accessors and reads 0 until set.
     */
    public int getTpId() {
        return tpId;
    }

    public void setTpId(int tpId) {
        this.tpId = tpId;
    }

    public String getTpUserName() {
        return tpUserName;
    }

    public void setTpUserName(String tpUserName) {
        this.tpUserName = tpUserName;
    }
}
