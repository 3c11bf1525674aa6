/*
 * Keeps the channel (promote) and game identifiers for the whole process in one lazily created
 * instance. The constructor loads promote id, promote account, game id, game name and version from
 * FileUtil once. Each getter for the first four falls back to SdkDomain whenever its stored value
 * is empty, and keeps what it gets. haveReadGameInfo and toString both go through those getters,
 * so calling them can fill in the fallbacks, while getVersion has no fallback.
 */
package com.ixtalor.paysdk.bean.pay;

import android.text.TextUtils;

import com.ixtalor.paysdk.bean.SdkDomain;
import com.ixtalor.paysdk.utils.FileUtil;

public class ChannelAndGameInfo {
    private final static String TAG = "ChannelAndGameInfo";
    private static ChannelAndGameInfo instance;
    private String channelId;
    private String channelName;
    private String gameId;
    private String gameName;
    private String version;
    private String gameAppId;

    private ChannelAndGameInfo() {
        super();
        FileUtil fileUtil = new FileUtil();
        channelId = fileUtil.getPromoteId();
        channelName = fileUtil.getPromoteAccount();
        gameId = fileUtil.getGameId();
        gameName = fileUtil.getGameName();
        version = fileUtil.getVersion();
    }

    /**
     * Created on the first call. Later calls get the same object, so a value changed through a
     * setter is seen by every caller.
     */
    public static ChannelAndGameInfo getInstance() {
        if (instance == null) {
            instance = new ChannelAndGameInfo();
        }
        return instance;
    }

    public String getChannelId() {
        // Empty covers both null and "", so a value missing from FileUtil, or set empty through
        // setChannelId, is replaced from SdkDomain on the next read. If SdkDomain also has none,
        // the empty value stays and is looked up again next time.
        if(TextUtils.isEmpty(channelId)){
            channelId =  SdkDomain.getInstance().getPromoteId();
        }
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getChannelName() {
        if(TextUtils.isEmpty(channelName)){
            channelName = SdkDomain.getInstance().getPromote_account();
        }
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getGameId() {
        if(TextUtils.isEmpty(gameId)){
            gameId = SdkDomain.getInstance().getGame_id();
        }
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getGameName() {
        if(TextUtils.isEmpty(gameName)){
            gameName = SdkDomain.getInstance().getGame_name();
        }
        return gameName;
    }

    public String getVersion(){
        return version;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public boolean haveReadGameInfo(){
        // All four values must be non-empty after fallback. For example, a game id and name with
        // an empty channel id from both sources gives false, which XTPayModel.pay reports as a
        // channel info error.
        if(TextUtils.isEmpty(getGameId()) || TextUtils.isEmpty(getGameName()) || TextUtils.isEmpty(getChannelId()) || TextUtils.isEmpty(getChannelName())){
            return false;
        }else {
            return true;
        }
    }

    @Override
    public String toString() {
        return "ChannelAndGameInfo{" +
                "channelId='" + getChannelId() + '\'' +
                ", channelName='" + getChannelName() + '\'' +
                ", gameId='" + getGameId() + '\'' +
                ", gameName='" + getGameName() + '\'' +
                '}';
    }
}
