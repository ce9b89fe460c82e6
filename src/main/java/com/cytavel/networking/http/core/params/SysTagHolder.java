/*
 * Target for the sys tag, which ParamInjector fills with the configured service name.
 */
package com.cytavel.networking.http.core.params;

public interface SysTagHolder {

  String get__sysTag();

  void set__sysTag(String sysTag);
}
