/*
 * Carries one payment order as nine String fields that the game fills through setters and hands to
 * the SDK's pay call, which BaseSYApi passes unchanged to the channel. Nothing is checked or
 * parsed here: any field may be null, and money stays text such as "60.00" or "6.00". getClone
 * gives a second instance with the same values, so either copy can be changed through its setters
 * without affecting the other.
 */
package com.pelmetia.sdk.core.model;

import java.io.Serializable;

/**
 * 游戏的支付订单；随Intent传给支付页，须保持可序列化
 */
public class SYOrderInfo implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized orders readable after compatible edits of this
     * class; changing it makes orders written with the old value fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private String cpOrderId;       //游戏订单号
    private String orderId;         //平台订单号
    private String money;           //支付金额（元），如 "6.00"
    private String productName;     //产品名称
    private String productDesc;     //产品描述
    private String serverId;        //区服id
    private String serverName;      //区服名称
    private String roleId;          //角色id
    private String roleName;        //角色名称

    /**
     * Copies each of the nine fields by reference, which is enough because Strings are immutable;
     * a field added to the class must be copied here too, or clones leave it null.
     */
    public SYOrderInfo getClone() {
        SYOrderInfo clone = new SYOrderInfo();
        clone.cpOrderId = cpOrderId;
        clone.orderId = orderId;
        clone.money = money;
        clone.productName = productName;
        clone.productDesc = productDesc;
        clone.serverId = serverId;
        clone.serverName = serverName;
        clone.roleId = roleId;
        clone.roleName = roleName;
        return clone;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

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
}
