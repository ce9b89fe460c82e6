/*
 * Static entry points over the NetworkClient singleton that set up and drive a long-lived socket
 * connection. init turns logging on or off, runs one of two setup calls and then sets the version
 * name. startSocket applies client id, auth data and server address, and connects only when
 * ConnectionInfo reports a valid state. startSocketIfConnected uses startSocket to reconnect, and
 * stop disconnects.
 */
package com.cytavel.b.network;

import android.content.Context;

import com.talrelia.cknetworking.client.NetworkClient;
import com.talrelia.cknetworking.model.ConnectionInfo;
import com.talrelia.cknetworking.log.Logger;
import com.cytavel.net.data.InitData;
import com.cytavel.net.data.NetData;
import com.cytavel.net.data.TcpInfo;

public class NetworkingHelper {

  private static final String TAG = "CKNetworkingHelper";

  public static void init(Context context, InitData initData) {
    NetworkClient.getInstance().setLogEnabled(initData.isHasEnableLog());
    // An app id above zero selects the setup call that takes it; zero or negative uses the one
    // without it.
    if(initData.getAppid() > 0) {
      NetworkClient.getInstance().initWithAppId(context,
          initData.getSystemCode(),
          initData.getChannel(),
          initData.getVersionCode(),
          initData.isRelease(),
          initData.get__sysTag(),
          initData.getTcpReceiverPermission(),
          initData.getAppid());
    } else {
      NetworkClient.getInstance().init(context,
          initData.getSystemCode(),
          initData.getChannel(),
          initData.getVersionCode(),
          initData.isRelease(),
          initData.get__sysTag(),
          initData.getTcpReceiverPermission());
    }

    // Runs after either branch, so the version name is set whichever setup call was used.
    NetworkClient.getInstance().setVersionName(initData.getVersionName());
  }


  //    启动长链
  public static void startSocket(Context context, boolean appStartThenReconnect, NetData netData,
      TcpInfo tcpInfo) {
    // A null netData only logs an error; nothing is configured and no connection starts.
    if (netData != null) {
      NetworkClient.getInstance().setClientId(netData.getClientId());
      NetworkClient.getInstance().setAuthInfo(netData.getToken(), netData.getGuid(), netData.getKey());
      NetworkClient.getInstance().setTcpServer(tcpInfo.getTcpServer(), tcpInfo.getTcpPort());
      // Client id, credentials and server are stored even when this check fails; only the connect
      // or reconnect is skipped.
      if (ConnectionInfo.getInstance().isValid()) {
        if (appStartThenReconnect) {
          NetworkClient.getInstance().reconnect(context);
        } else {
          NetworkClient.getInstance().connect(context);
        }
      }
    } else {
      Logger.error(TAG, "start socket manager fail=>netData is null");
    }
  }

  //重连长链
  public static void startSocketIfConnected(Context context, NetData netData, TcpInfo tcpInfo) {
    // Reconnects only when the client is already connected to this server and port; startSocket
    // then takes the reconnect branch.
    boolean connected = NetworkClient.getInstance()
        .isConnected(tcpInfo.getTcpServer(), tcpInfo.getTcpPort());
    if (connected) {
      startSocket(context, true, netData, tcpInfo);
    }
  }

  //    停止长链
  public static void stop(Context context) {
    NetworkClient.getInstance().disconnect(context);
  }

}
