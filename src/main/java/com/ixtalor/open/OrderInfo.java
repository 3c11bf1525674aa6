/*
 * Holds the fields of one order: product name, description, price and cp number, plus game server,
 * game user, game and channel fields. Only some fields have getters; the rest can only be set.
 */
package com.ixtalor.open;

/**
 * 订单信息 (游戏、渠道信息由 XTPayModel 填写)
 */
public class OrderInfo {
    private String productName;
    private String productDesc;
    /**
     * The price is a double, while every other field here is a String.
     */
    private double productPrice;
    private String cpNumber;
    private String gameServerId;
    private String gameServerName;
    private String gameUserId;
    private String gameUserName;
    /**
     * Paired with gameName below; only the name has a getter.
     */
    private String gameID;
    private String gameName;
    /**
     * Channel id and name are both write-only here.
     */
    private String channelID;
    private String channelName;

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

    public double getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(double productPrice) {
        this.productPrice = productPrice;
    }

    public String getCpNumber() {
        return cpNumber;
    }

    public void setCpNumber(String cpNumber) {
        this.cpNumber = cpNumber;
    }

    public void setGameServerId(String gameServerId) {
        this.gameServerId = gameServerId;
    }

    public void setGameServerName(String gameServerName) {
        this.gameServerName = gameServerName;
    }

    public void setGameUserId(String gameUserId) {
        this.gameUserId = gameUserId;
    }

    public void setGameUserName(String gameUserName) {
        this.gameUserName = gameUserName;
    }

    public void setGameID(String gameID) {
        this.gameID = gameID;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public void setChannelID(String channelID) {
        this.channelID = channelID;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }
}
