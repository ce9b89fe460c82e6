/*
 * Resolves every address of a host and times the lookup. An unknown host makes getAllByName throw,
 * and that exception propagates to the caller.
 */
package com.cytavel.nettoolkit.tool;

import com.cytavel.nettoolkit.entity.DnsLookup;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/** Resolves a host through the system resolver. */
public class DnsTool {

  public static List<DnsLookup> lookup(String host) throws Exception {
    long start = System.currentTimeMillis();
    InetAddress[] addresses = InetAddress.getAllByName(host);
    // One elapsed time covers the whole lookup, so every entry gets the same value.
    long time = System.currentTimeMillis() - start;
    List<DnsLookup> result = new ArrayList<>();
    for (InetAddress address : addresses) {
      result.add(new DnsLookup(host, address.getHostAddress(), time));
    }
    return result;
  }
}
