// Stand-in for LDNetSocket of NetEase's LDNetDiagnoService SDK (open source, not served by a registry):
// times plain java.net.Socket connects to port 80 of each address of the host.
package com.netease.LDNetDiagnoService;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;

public class LDNetSocket {

  public interface LDNetSocketListener {
    void OnNetSocketFinished(String result);

    void OnNetSocketUpdated(String output);
  }

  private static final int PORT = 80;
  private static final int CONN_TIMES = 4;
  private static final int TIMEOUT_MS = 6000;
  private static LDNetSocket instance;

  public InetAddress[] _remoteInet;
  public List<String> _remoteIpList;
  public boolean isCConn;
  private LDNetSocketListener listener;

  public static synchronized LDNetSocket getInstance() {
    if (instance == null) {
      instance = new LDNetSocket();
    }
    return instance;
  }

  public void initListener(LDNetSocketListener listener) {
    this.listener = listener;
  }

  /** Connects CONN_TIMES times to each address; reports "connect to host failed" when no connect succeeded. */
  public void exec(String host) {
    boolean anySuccess = false;
    if (_remoteInet != null) {
      for (InetAddress address : _remoteInet) {
        String ip = address.getHostAddress();
        listener.OnNetSocketUpdated("Connect to host " + ip + "...\n");
        for (int i = 1; i <= CONN_TIMES; i++) {
          long start = System.currentTimeMillis();
          try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(address, PORT), TIMEOUT_MS);
            anySuccess = true;
            listener.OnNetSocketUpdated(i + "'s time=" + (System.currentTimeMillis() - start) + "ms\n");
          } catch (Exception e) {
            listener.OnNetSocketUpdated(i + "'s time=TimeOut\n");
          }
        }
      }
    }
    listener.OnNetSocketFinished(anySuccess ? "" : "connect to host failed\n");
  }
}
