/*
 * Base HTTP callback: the wide onResponse drops the request string and the wide onException drops
 * request, response and message, each forwarding to a short overload that does nothing, so
 * subclasses override only what they need.
 */
package com.cytavel.networking.http.core;

import okhttp3.Request;
import okhttp3.Response;

public abstract class NetworkCallback {

  public void onResponse(Response response, String request, String action, String version, String sysTag, long startTime) {
    onResponse(response, action, version, sysTag, startTime);
  }

  public void onException(Request request, Response response, String exception, String action, long startTime, Throwable throwable) {
    onException(action, startTime, throwable);
  }

  public void onException(String action, long startTime, Throwable throwable) {

  }

  public void onResponse(Response response, String action, String version, String field, long startTime) {

  }
}
