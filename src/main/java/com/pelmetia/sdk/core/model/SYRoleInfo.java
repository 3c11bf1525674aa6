/*
 * Holds the role data the game reports to the SDK, and BaseSYApi.submitRoleInfo passes it
 * unchanged to the channel. Every value is kept as a String without checks, including numbers such
 * as level, VIP level, currency count and fight value, so the channel receives exactly the text
 * the game set and unset fields stay null. Unlike SYOrderInfo it is not Serializable and has no
 * copy method, so an instance handed over is shared with whoever keeps it.
 */
package com.pelmetia.sdk.core.model;

/**
 * 游戏上传的角色信息
 */
public class SYRoleInfo {

    private String serverId;        //区服id
    private String serverName;      //区服名称
    private String roleId;          //角色id
    private String roleName;        //角色名称
    private String roleLevel;       //角色等级
    private String vip;             //vip等级
    private String moneyNum;        //游戏币数量
    private String profession;      //职业
    private String fightValue;      //战力
    private String attach;          //扩展信息

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public String getMoneyNum() {
        return moneyNum;
    }

    public void setMoneyNum(String moneyNum) {
        this.moneyNum = moneyNum;
    }

    public String getProfession() {
        return profession;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public String getFightValue() {
        return fightValue;
    }

    public void setFightValue(String fightValue) {
        this.fightValue = fightValue;
    }

    public String getAttach() {
        return attach;
    }

    public void setAttach(String attach) {
        this.attach = attach;
    }

    /**
     * Lists all ten fields in declaration order; string concatenation prints an unset field as
     * "null", for example roleLevel=null, so a partly filled role still prints without an
     * exception.
     */
    @Override
    public String toString() {
        return "SYRoleInfo{serverId=" + serverId + ", serverName=" + serverName
                + ", roleId=" + roleId + ", roleName=" + roleName + ", roleLevel=" + roleLevel
                + ", vip=" + vip + ", moneyNum=" + moneyNum + ", profession=" + profession
                + ", fightValue=" + fightValue + ", attach=" + attach + "}";
    }
}
