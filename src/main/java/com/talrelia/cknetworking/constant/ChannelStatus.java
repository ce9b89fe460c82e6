package com.talrelia.cknetworking.constant;

/**
 * Channel 状态
 */
public class ChannelStatus {
    /**
     * Channel初始化状态
     */
    public static final String START = "channel_start";
    /**
     * Channel正常使用
     */
    public static final String RUNNING = "channel_running";
    /**
     * Channel暂停使用
     */
    public final static String SUSPENDED = "channel_suspended";
    /**
     * Channel关闭
     */
    public final static String CLOSE = "channel_close";
    /**
     * Channel 人为关闭
     */
    public final static String MANAGER_CLOSE = "channel_manager_close";
}
