/*
 * Callback through which custom marker and info-window views report string-keyed data.
 */
package com.cytavel.fmap.protocol

interface HBFMapActionListener {
  fun onActionCallback(data: Map<String?, Any?>)
}
