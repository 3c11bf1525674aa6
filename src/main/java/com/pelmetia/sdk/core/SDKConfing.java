/*
 * Holds the SDK's global switches and the platform endpoint URLs as mutable statics. initHttp
 * fills every URL from ConfigInfo's server value.
 */
package com.pelmetia.sdk.core;

/**
 * SDK开关与平台接口地址
 */
public class SDKConfing {

    //测试模式：使用SDK自带的登录、充值界面，不走渠道
    public static boolean TEST_MODE = false;

    /**
     * Empty until initHttp runs; a request to "" fails in HttpUtils as a network error with code
     * -1.
     */
    public static String LOGIN = "";
    public static String REGISTER = "";
    public static String CREATE_ORDER = "";
    public static String PAY_ORDER = "";
    public static String GET_USER_INFO = "";
    public static String CERTIFICATION = "";

    /**
     * 由ConfigInfo的平台地址生成各接口地址，须在ConfigInfo.init之后调用
     */
    public static void initHttp() {
        // Names are added directly with no separator: a server value "a/" gives LOGIN "a/login",
        // and "a" would give "alogin".
        String server = ConfigInfo.getInstance().getServer();
        LOGIN = server + "login";
        REGISTER = server + "register";
        CREATE_ORDER = server + "pay_createOrder";
        PAY_ORDER = server + "payOrder";
        GET_USER_INFO = server + "roleInfo";
        CERTIFICATION = server + "certification";
    }
}
