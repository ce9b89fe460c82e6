/*
 * Singleton that ties the session to the socket. init fills ConnectionInfo and the shared API
 * client, setAuthInfo adds the token, user and cipher, and setTcpServer records the host. connect
 * and reconnect lazily build one SocketChannelManager, register the push broadcaster on it and
 * give the API client a request factory over it. disconnect tears all of this down. The channel
 * and host are shared state, guarded by the synchronized methods.
 */
package com.talrelia.cknetworking.client;

import android.content.Context;
import android.text.TextUtils;

import com.talrelia.cknetworking.client.crypto.TokenCipherFactory;
import com.talrelia.cknetworking.log.Logger;
import com.talrelia.cknetworking.model.ConnectionInfo;
import com.talrelia.cknetworking.model.HostAddress;
import com.talrelia.cknetworking.request.RequestFactory;
import com.talrelia.cknetworking.request.channel.SocketChannelManager;

/**
 * The long-connection client of the app: holds the session fields ({@link ConnectionInfo}), the
 * socket channel (register, heartbeat, reconnect), the TCP request factory of the API client and
 * the relay of pushed messages as ordered broadcasts.
 */
public class NetworkClient {

    private static final String TAG = "NetworkClient";
    /** command code of the pushed messages ({@code ReplyProtocol}) */
    private static final String NOTIFY_COMMAND = "0003";

    /**
     * Static and created with the class, so getApiClient works before getInstance or init.
     * NetworkClient only configures it.
     */
    private static final NetClient API_CLIENT = new NetClient();

    private Context context;
    private String tcpReceiverPermission;
    private String versionName;
    private HostAddress host;
    private SocketChannelManager channel;

    private NetworkClient() {
    }

    public static NetworkClient getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public static NetClient getApiClient() {
        return API_CLIENT;
    }

    public void setLogEnabled(boolean enabled) {
        Logger.setEnabled(enabled);
    }

    public void init(Context context, String systemCode, String channel, int versionCode, boolean isRelease,
                     String sysTag, String tcpReceiverPermission) {
        // Keeps the application context when there is one, so the stored context does not hold on
        // to an activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.tcpReceiverPermission = tcpReceiverPermission;
        ConnectionInfo info = ConnectionInfo.getInstance();
        // An empty system code leaves ConnectionInfo's current value in place, but the API client
        // still receives it as is.
        if (!TextUtils.isEmpty(systemCode)) {
            info.setSystemCode(systemCode);
        }
        info.setClientVersion(versionCode);
        API_CLIENT.setSystemCode(systemCode);
        API_CLIENT.setToken(sysTag);
        Logger.debug(TAG, "init channel: " + channel + " release: " + isRelease);
    }

    public void initWithAppId(Context context, String systemCode, String channel, int versionCode, boolean isRelease,
                              String sysTag, String tcpReceiverPermission, int appid) {
        init(context, systemCode, channel, versionCode, isRelease, sysTag, tcpReceiverPermission);
        ConnectionInfo.getInstance().setAppid(appid);
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setClientId(String clientId) {
        // An empty id is ignored, so the previous id stays.
        if (!TextUtils.isEmpty(clientId)) {
            ConnectionInfo.getInstance().setClientId(clientId);
        }
    }

    /**
     * The token and guid identify the session on the socket; the key encrypts TCP request bodies.
     */
    public void setAuthInfo(String token, String guid, String key) {
        ConnectionInfo info = ConnectionInfo.getInstance();
        info.setAccessToken(token);
        info.setUserId(guid);
        // Each call builds a new cipher from this token and key, replacing the previous one.
        API_CLIENT.setEncryptor(new TokenCipherFactory().createCipher(token, key));
    }

    public synchronized void setTcpServer(String server, int port) {
        // With a live channel, the new host is pushed to it at once. Otherwise ensureChannel
        // applies it when the channel is built; until setTcpServer runs, that host is null.
        host = new HostAddress(server, port);
        if (channel != null) {
            channel.setHost(host);
        }
    }

    public synchronized void connect(Context context) {
        ensureChannel(context).open();
    }

    public synchronized void reconnect(Context context) {
        ensureChannel(context).restart();
    }

    public synchronized boolean isConnected(String server, int port) {
        // True only when a running channel targets exactly this server and port. The same server
        // on another port gives false.
        return channel != null && channel.isRunning() && host != null
                && TextUtils.equals(host.getIp(), server) && host.getPort() == port;
    }

    /**
     * Shuts the channel down; the next connect builds a new one.
     */
    public synchronized void disconnect(Context context) {
        if (channel != null) {
            channel.shutdown();
            channel = null;
            // Removing the request factory leaves the API client with no TCP path until the next
            // connect or reconnect builds a channel.
            API_CLIENT.setTcpClient(null);
        }
    }

    private SocketChannelManager ensureChannel(Context context) {
        if (channel == null) {
            // Prefers the context saved by init. Before init, it falls back to the caller's
            // application context, and the receiver permission is still null.
            Context appContext = this.context != null ? this.context : context.getApplicationContext();
            channel = new SocketChannelManager(appContext);
            channel.setHost(host);
            // Registered once per channel, since this block runs only when a new channel is
            // created.
            channel.addDataListener(NOTIFY_COMMAND, new NotifyBroadcaster(appContext, tcpReceiverPermission));
            API_CLIENT.setTcpClient(new RequestFactory(channel));
        }
        return channel;
    }

    /**
     * Class-holder idiom: the JVM creates INSTANCE once, on the first getInstance call, without
     * explicit locking.
     */
    private static final class InstanceHolder {
        static final NetworkClient INSTANCE = new NetworkClient();
    }
}
