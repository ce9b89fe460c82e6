/*
 * Callback pair for the app moving to the foreground or the background.
 */
package com.cytavel.bundlelibrary.lifecycle.listener;

public interface LifecycleListener {
  void onForeground();

  void onBackground();
}
