// Stand-in for the network helpers of NetEase's LDNetDiagnoService SDK (open source, not served by a registry):
// plain Java/Android network lookups, with only the members NetToolkit calls.
package com.netease.LDNetDiagnoService;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LDNetUtil {

  public static boolean isNetworkConnected(Context context) {
    ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
    return info != null && info.isConnected();
  }

  /** "WIFI", "MOBILE" or "" when there is no network. */
  public static String getNetWorkType(Context context) {
    ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
    if (info == null || !info.isConnected()) {
      return "";
    }
    return info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE";
  }

  public static String getLocalIpByWifi(Context context) {
    WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    return wifi == null ? "" : intToIp(wifi.getConnectionInfo().getIpAddress());
  }

  public static String getGateWayInWifi(Context context) {
    WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    DhcpInfo dhcp = wifi == null ? null : wifi.getDhcpInfo();
    return dhcp == null ? "" : intToIp(dhcp.gateway);
  }

  /** The first IPv4 address of a network interface that is not the loopback. */
  public static String getLocalIpBy3G() {
    try {
      for (NetworkInterface netif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
        for (InetAddress address : Collections.list(netif.getInetAddresses())) {
          if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
            return address.getHostAddress();
          }
        }
      }
    } catch (Exception ignore) {
      // no interface
    }
    return "";
  }

  /** The system property net.dns1 / net.dns2. */
  public static String getLocalDns(String dns) {
    try {
      Process process = Runtime.getRuntime().exec("getprop net." + dns);
      BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
      String line = reader.readLine();
      reader.close();
      return line == null ? "" : line.trim();
    } catch (Exception e) {
      return "";
    }
  }

  /** "remoteInet" -> the host's addresses (null when it can't be resolved), "useTime" -> ms taken. */
  public static Map<String, Object> getDomainIp(String host) {
    Map<String, Object> map = new HashMap<>();
    long start = System.currentTimeMillis();
    InetAddress[] remoteInet = null;
    try {
      remoteInet = InetAddress.getAllByName(host);
    } catch (Exception ignore) {
      // unresolved
    }
    map.put("useTime", String.valueOf(System.currentTimeMillis() - start));
    map.put("remoteInet", remoteInet);
    return map;
  }

  public static List<String> splitLines(String output) {
    List<String> lines = new ArrayList<>();
    for (String line : Arrays.asList(output.split("\n"))) {
      if (line.trim().length() > 0) {
        lines.add(line.trim());
      }
    }
    return lines;
  }

  private static String intToIp(int i) {
    return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + ((i >> 24) & 0xFF);
  }
}
