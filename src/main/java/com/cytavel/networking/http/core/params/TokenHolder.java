/*
 * Target for the token, which ParamInjector fills with the info provider's channel.
 */
package com.cytavel.networking.http.core.params;

public interface TokenHolder {

  void setToken(String token);

  String getToken();
}
