/*
 * Two static parse overloads, chosen by argument type. The list one scans tool output lines into
 * TcpConnect entries, and the string one maps a JSON reply onto OutIp.
 */
package com.cytavel.nettoolkit.parser;

import com.cytavel.nettoolkit.entity.OutIp;
import com.cytavel.nettoolkit.entity.TcpConnect;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/** Turns the raw output of the net tools into entities. */
public class NetResultParser {

  // "Connect to host 1.2.3.4..." then "1's time=23ms" (or "1's time=TimeOut") per attempt
  private static final Pattern HOST = Pattern.compile("Connect to host (\\S+?)\\.\\.\\.");
  private static final Pattern TIME = Pattern.compile("'s time=(\\d+)ms");

  public static List<TcpConnect> parse(List<String> lines) {
    List<TcpConnect> result = new ArrayList<>();
    String ip = null;
    // ip carries over between lines, so every timing line belongs to the latest host line. Timing
    // lines that come before any host line are skipped.
    for (String line : lines) {
      Matcher host = HOST.matcher(line);
      if (host.find()) {
        ip = host.group(1);
      }
      if (ip != null && line.contains("'s time=")) {
        Matcher time = TIME.matcher(line);
        // For example, "1's time=23ms" gives 23. "1's time=TimeOut" contains the marker but no
        // digits, so it gives -1.
        result.add(new TcpConnect(ip, time.find() ? Integer.parseInt(time.group(1)) : -1));
      }
    }
    return result;
  }

  public static OutIp parse(String json) {
    OutIp outIp = new OutIp();
    try {
      JSONObject obj = new JSONObject(json);
      outIp.setIp(obj.optString("ip"));
      outIp.setCountry(obj.optString("country"));
      outIp.setRegion(obj.optString("region"));
      outIp.setCity(obj.optString("city"));
      outIp.setIsp(obj.optString("isp"));
    } catch (Exception ignore) {
      // no answer from the service: an empty OutIp
    }
    return outIp;
  }
}
