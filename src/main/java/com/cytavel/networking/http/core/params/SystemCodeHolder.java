/*
 * Target for the system code, which ParamInjector fills with the configured platform id.
 */
package com.cytavel.networking.http.core.params;

public interface SystemCodeHolder {

  void setSystemCode(String systemCode);

  String getSystemCode();
}
