package com.pelmetia.sdk.core;

import android.content.Context;

import com.pelmetia.sdk.core.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 平台配置，来自assets/sy_config.json
 */
public class ConfigInfo {

    private static final String TAG = "ConfigInfo";
    private static final String CONFIG_FILE = "sy_config.json";

    private static final ConfigInfo instance = new ConfigInfo();

    private String server = "";
    private String gameId = "";

    private ConfigInfo() {

    }

    public static ConfigInfo getInstance() {
        return instance;
    }

    public void init(Context context) {
        try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            JSONObject json = new JSONObject(out.toString(StandardCharsets.UTF_8.name()));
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
