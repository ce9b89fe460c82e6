/*
 * Logging contract with one method per level (verbose, debug, info, warning, error), each taking a
 * message and optionally an explicit tag; verbose, info and warning also take a throwable, debug
 * and error do not. Implementations report whether they log to a file and can be switched off or
 * told to print stack traces.
 */
package com.cytavel.android.component.logger.core;

public interface Logger {
  String getTag();

  void v(final String msg);

  void v(final String tag, final String msg);

  void d(final String msg);

  void d(final String tag, final String msg);

  void v(final String msg, final Throwable t);

  void v(final String tag, final String msg, final Throwable t);

  void i(final String msg);

  void i(final String tag, final String msg);

  void w(final String msg);

  void w(final String tag, final String msg);

  void w(final String msg, final Throwable t);

  void w(final String tag, final String msg, final Throwable t);

  void e(final String msg);

  void e(final String tag, final String msg);

  void i(final String msg, final Throwable t);

  void i(final String tag, final String msg, final Throwable t);

  boolean isFileLogging();

  void setEnabled(boolean enabled);

  void setShowStackTrace(boolean showStackTrace);

  boolean isEnabled();

  boolean isShowStackTrace();
}
