/*
 * Plain holder for the public IP lookup result: address, country, region, city and ISP as strings.
 * NetResultParser.parse(String) fills it; every field stays null when that parse fails, and a key
 * missing from the JSON gives "".
 */
package com.cytavel.nettoolkit.entity;

/** 外网IP信息 (the "data" object of the IP info service). */
public class OutIp {
  private String ip;
  private String country;
  private String region;
  private String city;
  private String isp;

  public String getIp() { return ip; }
  public void setIp(String ip) { this.ip = ip; }
  public String getCountry() { return country; }
  public void setCountry(String country) { this.country = country; }
  public String getRegion() { return region; }
  public void setRegion(String region) { this.region = region; }
  public String getCity() { return city; }
  public void setCity(String city) { this.city = city; }
  public String getIsp() { return isp; }
  public void setIsp(String isp) { this.isp = isp; }
}
