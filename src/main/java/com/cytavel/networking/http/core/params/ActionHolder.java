/*
 * Target for the action string ParamInjector reads from @ActionValue.
 */
package com.cytavel.networking.http.core.params;

public interface ActionHolder {

  void setAction(String action);

  String getAction();
}
