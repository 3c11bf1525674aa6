package com.pelmetia.sdk.core.http;

/**
 * 请求结果，在主线程回调
 */
public interface HttpCallBack {

    /**
     * @param response 服务器返回的内容
     */
    void doSucess(String response);

    /**
     * @param message   失败原因
     * @param errorCode HTTP状态码，网络异常为-1
     */
    void doFailure(String message, int errorCode);
}
