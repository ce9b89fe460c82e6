/*
 * Single shared dispatcher that fans foreground and background notifications out to registered
 * listeners. It implements the same listener interface, so whatever detects the transition calls
 * it once, and it forwards the call to each registered listener in registration order.
 */
package com.cytavel.bundlelibrary.lifecycle;

import com.cytavel.bundlelibrary.lifecycle.listener.LifecycleListener;

import java.util.ArrayList;

public class LifecycleDispatcher implements LifecycleListener {

  private static volatile LifecycleDispatcher instance;

  /**
   * Adding, removing and copying all synchronize on this list object.
   */
  private volatile ArrayList<LifecycleListener> listeners = new ArrayList<>();

  private LifecycleDispatcher() {
  }

  /**
   * Creates the instance on first call; the method-level lock stops two threads from each creating
   * one.
   */
  public static synchronized LifecycleDispatcher getInstance() {
    if (instance == null){
      instance = new LifecycleDispatcher();
    }
    return instance;
  }

  public void addListener(LifecycleListener lifecycleListener){
    synchronized (listeners){
      if (listeners == null) {
        listeners = new ArrayList<>();
      }
      // contains uses equals, so registering the same listener twice keeps one entry. A null
      // listener can be stored once, which is why dispatch skips nulls.
      if (!listeners.contains(lifecycleListener)){
        listeners.add(lifecycleListener);
      }
    }
  }

  public void removeListener( LifecycleListener lifecycleListener){
    synchronized (listeners){
      listeners.remove(lifecycleListener);
    }
  }

  private ArrayList<LifecycleListener> snapshot() {
    synchronized (listeners) {
      return new ArrayList<>(listeners);
    }
  }

  @Override public void onForeground() {
    // Iteration runs over a copy taken under the listeners lock, so a listener added or removed
    // from another thread during a dispatch does not disturb the loop.
    if (listeners != null && !listeners.isEmpty()) {
      for (LifecycleListener listener : snapshot()) {
        if (listener != null) {
          listener.onForeground();
        }
      }
    }
  }

  @Override public void onBackground() {
    if (listeners != null && !listeners.isEmpty()) {
      for (LifecycleListener listener : snapshot()) {
        if (listener != null) {
          listener.onBackground();
        }
      }
    }
  }
}
