/*
 * Mutable collection of network diagnosis results, filled field by field through setters. Only the
 * networking type, gateway and DNS also have getters, so those three are the only values other
 * code can read back from it.
 */
package com.cytavel.nettoolkit.entity;

import java.util.List;

/** 网络诊断结果 */
public class NetDiagnose {
  /**
   * All fields start null; there is no constructor that takes values.
   */
  private String application_code, application_name, application_version, user_id, remote_domain, machine_id;
  private String operator, iso_country_code, mobile_country_code, mobile_network_code, system_version, machine_type;
  /**
   * dns_resolution_results is a single string, while ping and traceroute below keep their entries
   * in lists of strings.
   */
  private String networking_type, local_ip, local_gateway, local_dns, dns_resolution_results;
  /**
   * Null until setTcp_connect is called.
   */
  private List<TcpConnect> tcp_connect;
  private List<String> ping, traceroute;
  /**
   * Null until setOutipdata is called.
   */
  private OutIp outipdata;

  public void setApplication_code(String v) { application_code = v; }
  public void setApplication_name(String v) { application_name = v; }
  public void setApplication_version(String v) { application_version = v; }
  public void setUser_id(String v) { user_id = v; }
  public void setRemote_domain(String v) { remote_domain = v; }
  public void setMachine_id(String v) { machine_id = v; }
  public void setOperator(String v) { operator = v; }
  public void setIso_country_code(String v) { iso_country_code = v; }
  public void setMobile_country_code(String v) { mobile_country_code = v; }
  public void setMobile_network_code(String v) { mobile_network_code = v; }
  public void setSystem_version(String v) { system_version = v; }
  public void setMachine_type(String v) { machine_type = v; }
  public String getNetworking_type() { return networking_type; }
  public void setNetworking_type(String v) { networking_type = v; }
  public void setLocal_ip(String v) { local_ip = v; }
  public String getLocal_gateway() { return local_gateway; }
  public void setLocal_gateway(String v) { local_gateway = v; }
  public String getLocal_dns() { return local_dns; }
  public void setLocal_dns(String v) { local_dns = v; }
  public void setDns_resolution_results(String v) { dns_resolution_results = v; }
  public void setTcp_connect(List<TcpConnect> v) { tcp_connect = v; }
  public void setPing(List<String> v) { ping = v; }
  public void setTraceroute(List<String> v) { traceroute = v; }
  public void setOutipdata(OutIp v) { outipdata = v; }
}
