/*
 * Process-wide singleton holding the game and promoter identifiers; every field starts as an empty
 * string.
 */
package com.ixtalor.paysdk.bean;

/**
 * 渠道配置, 由 XTApi.setOption 从 assets 配置文件填写
 */
public class SdkDomain {
    /**
     * volatile so that the double-checked lock in getInstance hands other threads a fully built
     * object.
     */
    private static volatile SdkDomain instance;
    private String game_id = "";
    private String game_name = "";
    private String promote_id = "";
    private String promote_account = "";

    private SdkDomain() {
    }

    /**
     * Only the first caller that finds instance null under the lock creates it. Later calls skip
     * the lock and return the same object.
     */
    public static SdkDomain getInstance() {
        if (instance == null) {
            synchronized (SdkDomain.class) {
                if (instance == null) {
                    instance = new SdkDomain();
                }
            }
        }
        return instance;
    }

    public String getGame_id() {
        return game_id;
    }

    /**
     * Unlike the login models, these setters store null as given, so a getter can return null
     * after a null set.
     */
    public void setGame_id(String game_id) {
        this.game_id = game_id;
    }

    public String getGame_name() {
        return game_name;
    }

    public void setGame_name(String game_name) {
        this.game_name = game_name;
    }

    public String getPromoteId() {
        return promote_id;
    }

    public void setPromoteId(String promote_id) {
        this.promote_id = promote_id;
    }

    public String getPromote_account() {
        return promote_account;
    }

    public void setPromote_account(String promote_account) {
        this.promote_account = promote_account;
    }
}
