/*
 * Callback that a provider's network image load hands its possibly null bitmap to.
 */
package com.cytavel.fmap.protocol

import android.graphics.Bitmap

interface OnBitmapFormNetworkCallback {
   fun bitmapReady(bitmap: Bitmap?)
}
