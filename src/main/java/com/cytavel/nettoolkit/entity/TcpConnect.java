/*
 * Immutable value. NetResultParser builds one for each timing line and gives it the address from
 * the most recent host line seen.
 */
package com.cytavel.nettoolkit.entity;

/** One TCP connect attempt to an address of the tested host: its time in ms, or -1 when it failed. */
public class TcpConnect {
  private final String ip;
  private final int time;

  public TcpConnect(String ip, int time) {
    this.ip = ip;
    this.time = time;
  }

  public String getIp() { return ip; }
  public int getTime() { return time; }
}
