package com.hg.newhome.model;

/**
 * A gateway of the home, as the server lists it: type 1 is the lighting bridge, type 2 the ZigBee
 * gateway. id is its mac (the server's gatCode); gatewayId is the server's id, -1 until known.
 */
public class Gateway {

    private int type;
    private String id;
    private String ip;
    /**
     * Only setGatewayId replaces the -1.
     */
    private int gatewayId = -1;
    private String name;
    private String fbUser;
    private String fbPsw;
    /**
     * False until setConnectState is called.
     */
    private boolean connectState;
    private String hueMac;
    private String hueSoft;
    private String version;

    /**
     * type and id are set only here and have no setters, so a gateway keeps them for its whole
     * life. ip and the other fields can change later.
     */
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

    /**
     * The ip can change while id stays, so compare gateways by id.
     */
    public void setIp(String ip) {
        this.ip = ip;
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

    public boolean getConnectState() {
        return connectState;
    }

    public void setConnectState(boolean connectState) {
        this.connectState = connectState;
    }

    /** The app reaches its gateways on the local network only: 0, never 1 (remote). */
    public int getConnectType() {
        return 0;
    }

    public String getHueMac() {
        return hueMac;
    }

    public void setHueMac(String hueMac) {
        this.hueMac = hueMac;
    }

    public String getHueSoft() {
        return hueSoft;
    }

    public void setHueSoft(String hueSoft) {
        this.hueSoft = hueSoft;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
