/*
 * Singleton holding the sub-account uid, token and nickname. Each setter turns null into an empty
 * string, and clearSubUserLoginInfo puts all three fields back to empty.
 */
package com.ixtalor.paysdk.bean.model;

/**
 * 登录的游戏小号信息 (回传给游戏的 uid、token)
 */
public class LoginSubUserModel {
    private static volatile LoginSubUserModel instance;
    private String uid = "";
    private String token = "";
    private String nickname = "";

    private LoginSubUserModel() {
    }

    /**
     * Double-checked locking on the volatile field creates one instance on the first call and
     * returns that same instance afterwards.
     */
    public static LoginSubUserModel getInstance() {
        if (instance == null) {
            synchronized (LoginSubUserModel.class) {
                if (instance == null) {
                    instance = new LoginSubUserModel();
                }
            }
        }
        return instance;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        // Mapping null to "" lets callers test for emptiness without a separate null check.
        this.uid = uid == null ? "" : uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token == null ? "" : token;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname == null ? "" : nickname;
    }

    /**
     * 退出登录时清空
     */
    public void clearSubUserLoginInfo() {
        uid = "";
        token = "";
        nickname = "";
    }
}
