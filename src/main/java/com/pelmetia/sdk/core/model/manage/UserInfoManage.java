/*
 * Keeps the uid and token of the current session in one eagerly created instance; CallBack fills
 * it on login success and clears it on logout success.
 */
package com.pelmetia.sdk.core.model.manage;

/**
 * 当前登录用户，平台请求从这里取token
 */
public class UserInfoManage {

    private static final UserInfoManage instance = new UserInfoManage();

    private String uid = "";
    private String token = "";

    private UserInfoManage() {

    }

    public static UserInfoManage getInstance() {
        return instance;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        // Null is stored as "", so getUid and getToken never return null.
        this.uid = uid == null ? "" : uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token == null ? "" : token;
    }

    public void clear() {
        uid = "";
        token = "";
    }
}
