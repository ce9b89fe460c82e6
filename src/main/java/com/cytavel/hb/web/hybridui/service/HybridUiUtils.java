package com.cytavel.hb.web.hybridui.service;

/**
 * Holds only static helpers, so the private constructor below blocks instantiation.
 */
public final class HybridUiUtils {

  private HybridUiUtils() {
    // This utility class is not publicly instantiable
  }
}
