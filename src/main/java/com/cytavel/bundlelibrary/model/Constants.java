package com.cytavel.bundlelibrary.model;

/**
 * 常量类
 */
public class Constants {

    /**
     * 一分钟的毫秒数
     */
    public static final long ONE_MINUTE_MILLIS = 60000;

    /**
     * 错误码
     */
    public static final class ResultCode {

        /**
         * 默认成功码
         */
        public static final String SUCCESS_CODE = "0000";

        /**
         * 登录过期错误码
         */
        public static final String CODE_1005 = "1005";

        /**
         * 终端强制退出
         */
        public static final String CODE_2001 = "2001";

        /**
         * session失效，需要刷新session
         */
        public static final String CODE_9001 = "9001";

        /**
         * 重复登录
         */
        public static final String CODE_5001 = "5001";

    }

}
