/*
 * Immutable record of one resolved address: host, IP text and a time value, all fixed in the
 * constructor.
 */
package com.cytavel.nettoolkit.entity;

/** One address that a DNS lookup of a host gave. */
public class DnsLookup {
  private final String host;
  private final String ip;
  private final long time;

  public DnsLookup(String host, String ip, long time) {
    this.host = host;
    this.ip = ip;
    this.time = time;
  }

  public String getHost() { return host; }
  public String getIp() { return ip; }
  public long getTime() { return time; }
}
