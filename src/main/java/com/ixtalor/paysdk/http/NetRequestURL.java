/*
 * Static table of endpoint addresses. Callers such as PopupWindowSafePassword and PostPiService
 * pass these fields straight to HttpCom.POST.
 */
package com.ixtalor.paysdk.http;

/**
 * 渠道接口地址 = 配置的 server + 接口名, 由 init 生成
 */
public class NetRequestURL {
    /**
     * Every field is null until init runs, and each later init call overwrites all of them.
     */
    public static String login;
    public static String register;
    public static String logout;
    public static String newRealname_find;
    public static String getGameNotice;
    public static String setUserPlayInfo;
    public static String getUserPi;
    public static String userVerified;
    public static String createSpendOrderNews;
    public static String getVouchersList;
    public static String getCouponList;
    public static String getUserInfo;
    public static String checkFreePassword;
    public static String payOrderNew;
    public static String getUserIndulgeNew;
    public static String rechargeParking;
    public static String bindPhone;
    public static String setSafePassword;
    public static String checkSafePassword;
    public static String setLineStatus;

    /**
     * Plain concatenation adds no separator, so base must end with one. For example, "x/" gives
     * "x/login", while "x" gives "xlogin".
     */
    public static void init(String base) {
        login = base + "login";
        register = base + "register";
        logout = base + "logout";
        newRealname_find = base + "newRealname_find";
        getGameNotice = base + "getGameNotice";
        setUserPlayInfo = base + "setUserPlayInfo";
        getUserPi = base + "getUserPi";
        userVerified = base + "userVerified";
        createSpendOrderNews = base + "createSpendOrderNews";
        getVouchersList = base + "getVouchersList";
        getCouponList = base + "getCouponList";
        getUserInfo = base + "getUserInfo";
        checkFreePassword = base + "checkFreePassword";
        payOrderNew = base + "payOrderNew";
        getUserIndulgeNew = base + "getUserIndulgeNew";
        rechargeParking = base + "rechargeParking";
        bindPhone = base + "bindPhone";
        setSafePassword = base + "setSafePassword";
        checkSafePassword = base + "checkSafePassword";
        setLineStatus = base + "setLineStatus";
    }
}
