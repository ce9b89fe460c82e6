package com.cytavel.hb.web.service;

/**
 * Holds only static helpers, so the private constructor below blocks instantiation.
 */
public final class ServiceUtils {

  private ServiceUtils() {
    // This utility class is not publicly instantiable
  }
}
