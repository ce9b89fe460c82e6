/*
 * Target for the client id, which ParamInjector fills with the info provider's name.
 */
package com.cytavel.networking.http.core.params;

public interface ClientIdHolder {

  void setClientId(String clientId);

  String getClientId();
}
