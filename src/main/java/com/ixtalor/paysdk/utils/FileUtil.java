/*
 * Loads a properties resource from the classpath once, in the constructor, and exposes five of its
 * keys as trimmed strings. If there is no class loader, no resource or a read error, the
 * Properties stays empty, so each getter returns an empty string rather than null.
 */
package com.ixtalor.paysdk.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * 读取分包工具写入的渠道信息 (类路径资源 xt_channel.properties), 没有时各项为 ""
 */
public class FileUtil {
    private static final String TAG = "FileUtil";
    private static final String CHANNEL_FILE = "xt_channel.properties";
    private final Properties channel = new Properties();

    public FileUtil() {
        ClassLoader loader = FileUtil.class.getClassLoader();
        // Without a class loader there is nothing to read, and the getters fall back to "".
        if (loader == null) {
            return;
        }
        try (InputStream in = loader.getResourceAsStream(CHANNEL_FILE)) {
            if (in != null) {
                // The UTF-8 reader keeps non-ASCII values such as a Chinese game name intact;
                // Properties.load on a raw stream would decode them as ISO-8859-1.
                channel.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            // If reading fails partway, any keys parsed before the error stay in the Properties.
            LogUtils.e(TAG, "read " + CHANNEL_FILE + " failed", e);
        }
    }

    public String getPromoteId() {
        // A missing key gives "", never null; trim drops stray spaces around the value.
        return channel.getProperty("promote_id", "").trim();
    }

    public String getPromoteAccount() {
        return channel.getProperty("promote_account", "").trim();
    }

    public String getGameId() {
        return channel.getProperty("game_id", "").trim();
    }

    public String getGameName() {
        return channel.getProperty("game_name", "").trim();
    }

    public String getVersion() {
        return channel.getProperty("version", "").trim();
    }
}
