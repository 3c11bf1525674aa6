/*
 * Pairs a user id and token for the game's login callbacks; fields start as empty strings, but the
 * two-argument constructor and the setters store null as given.
 */
package com.pelmetia.sdk.core.model;

/**
 * 登录成功后交给游戏的用户信息
 */
public class SYUserInfo {

    private String uid = "";
    private String token = "";

    public SYUserInfo() {

    }

    public SYUserInfo(String uid, String token) {
        this.uid = uid;
        this.token = token;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
