/*
 * The Serializable user account that App.saveAccount stores as Gson JSON and App.getAccount reads
 * back. uid and sessionid have getters only, so they come from stored JSON. A fresh Account has
 * every field null, which is why SelectSubjectActivity checks them before sending.
 */
package com.prisavan.bean;

import java.io.Serializable;

/**
 * 用户账号
 */
public class Account implements Serializable {
    /**
     * Null when no account has been saved. SelectSubjectActivity also uses it in the preferences
     * file name for the default course.
     */
    private String uid;
    private String sessionid;
    private String username;
    private String nickname;
    private String sex;
    private String icon;
    private String level;
    private String validay;
    private String address;

    public String getUid() {
        return uid;
    }

    public String getSessionid() {
        return sessionid;
    }

    public String getUsername() {
        return username;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setValiday(String validay) {
        this.validay = validay;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
