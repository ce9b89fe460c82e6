/*
 * Callback receiving the possibly null bitmap a provider renders for a marker.
 */
package com.cytavel.fmap.protocol

import android.graphics.Bitmap

interface OnMarkViewByBitmapCallback {
   fun bitmapReady(bitmap: Bitmap?)
}
