/*
 * Callback that receives a custom marker view, or null when none is available.
 */
package com.cytavel.fmap.protocol

import android.view.View

interface HBFMapViewListener {
  fun getViewCallback(view: View?)
}
