/*
 * A bag of initialization settings. Lombok's @Data generates getters, setters, equals, hashCode
 * and toString for every field, including the log switch, version and channel values.
 */
package com.cytavel.net.data;

import lombok.Data;

@Data
public class InitData {
    //日志开关
    private boolean hasEnableLog;
    //版本名
    private String versionName;
    //版本号
    private int versionCode;
    private String systemCode;
    //渠道号
    private String channel;
    //是不是release包
    private boolean isRelease;
    //系统标记
    private String __sysTag;
    //tcp receiver权限
    private String tcpReceiverPermission;
    private int appid;
}
