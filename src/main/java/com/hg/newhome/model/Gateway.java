package com.hg.newhome.model;

/**
 * A gateway of the home, as the server lists it: type 1 is the lighting bridge, type 2 the ZigBee
 * gateway. id is its mac (the server's gatCode); gatewayId is the server's id, -1 until known.
 */
public class Gateway {

    private int type;
    private String id;
    private String ip;
    private int gatewayId = -1;
    private String name;
    private String fbUser;
    private String fbPsw;

    public Gateway(int type, String id, String ip) {
        this.type = type;
        this.id = id;
        this.ip = ip;
    }

    public int getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public String getIp() {
        return ip;
    }

    public int getGatewayId() {
        return gatewayId;
    }

    public void setGatewayId(int gatewayId) {
        this.gatewayId = gatewayId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFbUser() {
        return fbUser;
    }

    public void setFbUser(String fbUser) {
        this.fbUser = fbUser;
    }

    public String getFbPsw() {
        return fbPsw;
    }

    public void setFbPsw(String fbPsw) {
        this.fbPsw = fbPsw;
    }
}
