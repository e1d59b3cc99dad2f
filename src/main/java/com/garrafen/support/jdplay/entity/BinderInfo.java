/*
 * Plain data holder for a binder's type, gender, dependent type, id, avatar URL and nickname; the
 * fields are public and the accessors only read or assign them, with no checks.
 */
package com.garrafen.support.jdplay.entity;

public class BinderInfo {
    //绑定类型
    public static final int BINDER_TYPE_QQ = 1;
    public static final int BINDER_TYPE_WX = 2;
    public static final int BINDER_TYPE_BOX = 3;//盒子默认类型

    /**
     * Unset int fields stay 0, so a new instance reads as unknown gender and unknown dependent
     * type until they are set.
     */
    public int binderGender;//0表示未知
    /**
     * The BINDER_TYPE constants 1 to 3 are the values defined for this field, but setBinderType
     * stores any int unchanged.
     */
    public int binderType;
    public int binderDependentType;//0表示未知，1:QQ，2：微信

    public long tinyId;

    public String headUrl;
    public String nickName;

    public void setBinderGender(int binderGender) {
        this.binderGender = binderGender;
    }
    public void setBinderType(int binderType) {this.binderType = binderType;}
    public void setHeadUrl(String headUrl) { this.headUrl = headUrl;}
    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
    public void setTinyId(long tinyId) {this.tinyId = tinyId;}


    public int getBinderGender() {
        return binderGender;
    }

    public int getBinderType() {
        return binderType;
    }

    public long getTinyId() {
        return tinyId;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public String getNickName() {
        return nickName;
    }

    public void setBinderDependentType(int binderDependentType) {
        this.binderDependentType = binderDependentType;
    }
    public int getBinderDependentType(){
        return binderDependentType;
    }
}
