/*
 * Holds the common request fields (version, action, ticket, system code, sys tag) behind the
 * holder interfaces. Construction calls NetworkInitializer.inject, so every instance comes
 * pre-filled and the setters only override injected values afterwards.
 */
package com.cytavel.networking.http.core;

import com.cytavel.networking.http.core.params.ActionHolder;
import com.cytavel.networking.http.core.params.NetworkInitializer;
import com.cytavel.networking.http.core.params.SysTagHolder;
import com.cytavel.networking.http.core.params.SystemCodeHolder;
import com.cytavel.networking.http.core.params.TicketHolder;
import com.cytavel.networking.http.core.params.VersionHolder;

public class RequestParams implements
    ActionHolder,
    VersionHolder,
    SystemCodeHolder,
    SysTagHolder,
    TicketHolder {

  private String version;
  private String action;
  private String ticket;
  private String systemCode;
  private String sysTag;

  public RequestParams() {
    NetworkInitializer.inject(this);
  }

  @Override
  public void setVersion(String version) {
    this.version = version;
  }

  @Override
  public String getVersion() {
    return version;
  }

  @Override
  public void setSystemCode(String systemCode) {
    this.systemCode = systemCode;
  }

  @Override
  public String getSystemCode() {
    return this.systemCode;
  }

  @Override
  public void setAction(String action) {
    this.action = action;
  }

  @Override
  public String getTicket() {
    return ticket;
  }

  @Override
  public void setTicket(String ticket) {
    this.ticket = ticket;
  }

  @Override
  public String getAction() {
    return action;
  }

  @Override
  public String get__sysTag() {
    return this.sysTag;
  }

  @Override
  public void set__sysTag(String sysTag) {
    this.sysTag = sysTag;
  }
}
