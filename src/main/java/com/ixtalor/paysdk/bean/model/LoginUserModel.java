/*
 * Singleton for the main account's session: token, user name, identity fields, pi, user mode,
 * report flag and ID-card status. PostPiService copies token and pi from here when a user goes
 * online. Because every caller shares this one instance, clearing it affects all of them at once.
 */
package com.ixtalor.paysdk.bean.model;

import android.content.Context;

/**
 * 登录的主账号信息 (token 用于渠道接口) 及实名、防沉迷信息; 字符串字段不为 null
 */
public class LoginUserModel {
    /**
     * volatile lets getInstance's double-checked lock hand other threads a fully constructed
     * object.
     */
    private static volatile LoginUserModel instance;
    private String token = "";
    private String username = "";
    private String idcard = "";
    private String realname = "";
    private String pi = "";
    private String userMode = "";
    /**
     * Both ints hold whatever values callers pass; 0 is both their starting value and their
     * cleared value.
     */
    private int isReport = 0;
    private int idCardStatus = 0;

    private LoginUserModel() {
    }

    public static LoginUserModel getInstance() {
        if (instance == null) {
            synchronized (LoginUserModel.class) {
                if (instance == null) {
                    instance = new LoginUserModel();
                }
            }
        }
        return instance;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token == null ? "" : token;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username == null ? "" : username;
    }

    public String getIdcard() {
        return idcard;
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard == null ? "" : idcard;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname == null ? "" : realname;
    }

    public String getPi() {
        return pi;
    }

    public void setPi(String pi) {
        this.pi = pi == null ? "" : pi;
    }

    public void setUserMode(String userMode) {
        this.userMode = userMode == null ? "" : userMode;
    }

    public void setIsReport(int isReport) {
        this.isReport = isReport;
    }

    public int getIdCardStatus() {
        return idCardStatus;
    }

    public void setIdCardStatus(int idCardStatus) {
        this.idCardStatus = idCardStatus;
    }

    /**
     * 退出登录时清空; 自动登录账号由调用方另行清除
     */
    public void clearUserLoginInfo(Context context) {
        // Every field returns to its initial value, so the instance reads like a fresh one.
        // PostPiService keeps its own copy of token and pi, so clearing here does not change what
        // it sends.
        token = "";
        username = "";
        idcard = "";
        realname = "";
        pi = "";
        userMode = "";
        isReport = 0;
        idCardStatus = 0;
    }
}
