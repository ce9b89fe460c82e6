/*
 * Holds the user module's string constants: the keys used to look up services through the router,
 * and the route paths of its pages.
 */
package com.cytavel.user.service;

/**
 * 路由常量
 */
public class RouterPaths {
    private RouterPaths() {
    }

    /**
     * UserServiceLoader passes this key to Router.getService to fetch the UserServices
     * implementation.
     */
    public static final String KEY_USER_SERVICE = "USERModuleServiceImplKey";
    public static final String KEY_LOAD_ADVERT_SERVICE = "LoadAdvertServiceImplKey";

    //登录
    public static final String LOGIN_PATH = "/user/login";
    //消息中心
    public static final String MESSAGE_PATH = "/user/message";
    //快速认证
    public static final String AUTONYM_FAST_PATH = "/user/autonymfast";
    //红包
    public static final String RED_PACKET_PATH = "/user/redPacket";
    //勋章首页
    public static final String MEDAL_HOME_PATH = "/user/medalHome";
    //勋章详细
    public static final String MEDAL_DETAIL_PATH = "/user/medalDetail";
    //我的优惠券
    public static final String MY_COUPON_PATH = "/user/myCoupon";
    //修改手机号
    public static final String CHANGE_MOBILE_PATH = "/user/changeMobile";
    //找回账号
    public static final String FIND_ACCOUNT_PATH = "/user/findAccount";
    //用户身份认证
    public static final String IDENTITY_VERIFICATION_PATH = "/user/userIdentityVerification";

        //第三方账号授权
    public static final String THIRD_AUTH_PATH = "/user/thirdAuth";
}
