// Stand-in for LDNetPing of NetEase's LDNetDiagnoService SDK (open source, not served by a registry):
// pings with InetAddress.isReachable instead of the ping command.
package com.netease.LDNetDiagnoService;

import java.net.InetAddress;

public class LDNetPing {

  public interface LDNetPingListener {
    void OnNetPingFinished(String output);
  }

  private static final int TIMEOUT_MS = 3000;
  private final LDNetPingListener listener;
  private final int count;

  public LDNetPing(LDNetPingListener listener, int count) {
    this.listener = listener;
    this.count = count;
  }

  /** Pings the host count times and hands the report to the listener; isNeedL is kept for the SDK's signature. */
  public void exec(String host, boolean isNeedL) {
    StringBuilder builder = new StringBuilder();
    try {
      InetAddress address = InetAddress.getByName(host);
      builder.append("PING ").append(host).append(" (").append(address.getHostAddress()).append(")\n");
      int received = 0;
      for (int i = 1; i <= count; i++) {
        long start = System.currentTimeMillis();
        // Unlike the ping command, isReachable sends ICMP echo only where allowed and otherwise
        // tries a TCP connect to port 7, so times may not be ICMP.
        if (address.isReachable(TIMEOUT_MS)) {
          received++;
          builder.append("from ").append(address.getHostAddress()).append(": seq=").append(i)
            .append(" time=").append(System.currentTimeMillis() - start).append(" ms\n");
        } else {
          builder.append("from ").append(address.getHostAddress()).append(": seq=").append(i).append(" timeout\n");
        }
      }
      builder.append(count).append(" packets transmitted, ").append(received).append(" received\n");
    } catch (Exception e) {
      builder.append("ping: unknown host ").append(host).append("\n");
    }
    listener.OnNetPingFinished(builder.toString());
  }
}
