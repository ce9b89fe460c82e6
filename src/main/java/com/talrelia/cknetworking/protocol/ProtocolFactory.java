/*
 * Builds outgoing messages from a ConnectionInfo, using the singleton when none is passed. Each
 * builder catches the IllegalArgumentException that the length-checking setters throw and returns
 * null instead, so callers must check for null.
 */
package com.talrelia.cknetworking.protocol;

import com.talrelia.cknetworking.model.ConnectionInfo;

/**
 * 协议工厂
 */
public final class ProtocolFactory {

    private ProtocolFactory() {
    }

    /**
     * 根据单例中的 ConnectionInfo 创建携带用户标识的请求协议
     */
    public static UidProtocol createUidProtocol() {
        return createUidProtocol(ConnectionInfo.getInstance());
    }

    public static UidProtocol createUidProtocol(ConnectionInfo info) {
        try {
            // An application number of 0 builds a plain UidProtocol; any other value builds an
            // AppIdProtocol. Example: appid 0 gives UidProtocol, while appid 7 gives AppIdProtocol
            // with 7 after the user id and sequence number.
            if (info.getAppid() == 0) {
                UidProtocol uid = new UidProtocol();
                // A user id that is null or not exactly 32 characters makes setUid throw, so the
                // method returns null.
                uid.setUid(info.getUserId());
                return uid;
            }
            AppIdProtocol appid = new AppIdProtocol();
            appid.setAppId(info.getAppid());
            appid.setUid(info.getUserId());
            return appid;
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    /**
     * 创建连接授权协议
     */
    public static AuthRequest createLoginProtocol(String serviceCode, String body) {
        return createLoginProtocol(ConnectionInfo.getInstance(), serviceCode, body);
    }

    public static AuthRequest createLoginProtocol(ConnectionInfo info, String serviceCode, String body) {
        try {
            AuthRequest authRequest = new AuthRequest();
            // The flags carry the connection's encoding and compression values, and
            // FlaggedProtocol sends only the first byte of each.
            authRequest.setFirstFlag(info.getEncoding());
            authRequest.setSecondFlag(info.getCompression());
            authRequest.setSystemCode(info.getSystemCode());
            authRequest.setAccessToken(info.getAccessToken());
            authRequest.setSourceId(info.getSourceId());
            authRequest.setUserId(info.getUserId());
            authRequest.setClientId(info.getClientId());
            authRequest.setProtocolVersion(info.getClientVersion());
            authRequest.setServiceCode(serviceCode);
            authRequest.setBody(body);
            return authRequest;
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    /**
     * 创建用户通知协议
     *
     * @param reply 服务器响应协议
     * @return 通知协议
     */
    public static UserNotifyProtocol createUserNotifyProtocol(ReplyProtocol reply) {
        if (reply == null) {
            return null;
        }
        try {
            UserNotifyProtocol notify = new UserNotifyProtocol();
            // Answers a server reply by echoing its id, code and sequence number. A code that is
            // not 4 characters or an id that is not 32 makes a setter throw, and the result is
            // null.
            notify.setUserId(reply.getId());
            notify.setNotifyCode(reply.getCode());
            notify.setSequenceNumber(reply.sequenceNumber);
            return notify;
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    public static HeartbeatProtocol createHeartbeat() {
        return new HeartbeatProtocol();
    }
}
