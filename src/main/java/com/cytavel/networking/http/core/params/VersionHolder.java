/*
 * Target for the app version string that ParamInjector computes once from the context.
 */
package com.cytavel.networking.http.core.params;

public interface VersionHolder {

  void setVersion(String version);

  String getVersion();
}
