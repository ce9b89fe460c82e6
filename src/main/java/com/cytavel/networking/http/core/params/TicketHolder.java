/*
 * Target for the ticket, which ParamInjector fills with the info provider's version.
 */
package com.cytavel.networking.http.core.params;

public interface TicketHolder {

  void setTicket(String ticket);

  String getTicket();
}
