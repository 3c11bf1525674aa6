/*
 * Mutable holder for a login or real-name result: a code plus uid, token, ID card, real name and
 * nickname. Unset fields stay null, and code stays 0, until their setters run. The nickname has
 * only a setter.
 */
package com.ixtalor.open;

/**
 * 登录、实名认证结果
 */
public class XTUserResult {
    private int code;
    private String uid;
    private String token;
    private String idCard;
    private String realName;
    private String nickname;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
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

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
