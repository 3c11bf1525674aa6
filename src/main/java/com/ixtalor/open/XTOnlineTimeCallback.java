package com.ixtalor.open;

/**
 * 防沉迷回调: 0 不限制, 1 限制收益, 2 超过防沉迷时间, 3 疲劳时间
 */
public interface XTOnlineTimeCallback {
    void onlineTimeStatus(int code);
}
