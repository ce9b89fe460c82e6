// Stand-in for LDNetTraceRoute of NetEase's LDNetDiagnoService SDK (open source, not served by a registry):
// probes with InetAddress.isReachable and a growing TTL; a hop's own address can't be read this way, so each
// hop reports whether the host was reached within that TTL.
package com.netease.LDNetDiagnoService;

import java.net.InetAddress;

public class LDNetTraceRoute {

  public interface LDNetTraceRouteListener {
    void OnNetTraceUpdated(String item);

    void OnNetTraceFinished();
  }

  private static final int MAX_TTL = 30;
  private static final int TIMEOUT_MS = 2000;
  private static LDNetTraceRoute instance;

  public boolean isCTrace;
  private LDNetTraceRouteListener listener;

  public static synchronized LDNetTraceRoute getInstance() {
    if (instance == null) {
      instance = new LDNetTraceRoute();
    }
    return instance;
  }

  public void initListenter(LDNetTraceRouteListener listener) {
    this.listener = listener;
  }

  public void startTraceRoute(String host) {
    try {
      InetAddress address = InetAddress.getByName(host);
      for (int ttl = 1; ttl <= MAX_TTL; ttl++) {
        long start = System.currentTimeMillis();
        // isReachable with a TTL answers false both on timeout and on an expired TTL, so each hop
        // before the host prints ***.
        if (address.isReachable(null, ttl, TIMEOUT_MS)) {
          listener.OnNetTraceUpdated(ttl + ": " + address.getHostAddress() + " "
            + (System.currentTimeMillis() - start) + "ms\n");
          break;
        }
        listener.OnNetTraceUpdated(ttl + ": ***");
      }
    } catch (Exception e) {
      listener.OnNetTraceUpdated("traceroute: unknown host " + host + "\n");
    }
    listener.OnNetTraceFinished();
  }
}
