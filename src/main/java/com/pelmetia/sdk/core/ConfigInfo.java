/*
 * Reads the platform server address and game id from a JSON asset into a singleton. init must run
 * before SDKConfing.initHttp, which builds every endpoint URL from the server value. If the file
 * is missing or malformed, both values stay empty strings and only an error is logged.
 */
package com.pelmetia.sdk.core;

import android.content.Context;

import com.pelmetia.sdk.core.http.HttpUtils;
import com.pelmetia.sdk.core.utils.LogUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 平台配置，来自assets/sy_config.json
 */
public class ConfigInfo {

    private static final String TAG = "ConfigInfo";
    private static final String CONFIG_FILE = "sy_config.json";

    private static final ConfigInfo instance = new ConfigInfo();

    /**
     * Both start as "", so the getters return empty strings rather than null before init or after
     * a failed init.
     */
    private String server = "";
    private String gameId = "";

    private ConfigInfo() {

    }

    public static ConfigInfo getInstance() {
        return instance;
    }

    public void init(Context context) {
        try {
            // HttpUtils.read closes the asset stream and decodes it as UTF-8.
            JSONObject json = new JSONObject(HttpUtils.read(context.getAssets().open(CONFIG_FILE)));
            // optString returns "" when the key is missing.
            server = json.optString("server");
            gameId = json.optString("game_id");
            LogUtils.i(TAG, "server:" + server + " game_id:" + gameId);
        } catch (IOException | JSONException e) {
            LogUtils.e(TAG, "读取" + CONFIG_FILE + "失败", e);
        }
    }

    public String getServer() {
        return server;
    }

    public String getGameId() {
        return gameId;
    }
}
