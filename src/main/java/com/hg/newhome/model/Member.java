package com.hg.newhome.model;

/**
 * A member of the home, as the server lists them: userType 1 is the admin, 2 ordinary, 3 a visitor;
 * avator is the server's path of the avatar, or null.
 */
public class Member {

    private String email;
    private String nickName;
    /**
     * userType is the only field with a setter; email, nickName and avator stay as constructed.
     */
    private int userType;
    private String avator;

    /**
     * avator may be null.
     */
    public Member(String email, String nickName, int userType, String avator) {
        this.email = email;
        this.nickName = nickName;
        this.userType = userType;
        this.avator = avator;
    }

    public String getEmail() {
        return email;
    }

    public String getNickName() {
        return nickName;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public String getAvator() {
        return avator;
    }
}
