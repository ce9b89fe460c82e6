/*
 * Declares setters for whether an image placeholder is used and for ImageView scale type.
 */
package com.cytavel.ads.widget.splash

import android.widget.ImageView

interface SplashImageTemplate {
  fun setUsePlaceHolder(hasPlaceHolder: Boolean)
  fun setImageScaleType(scaleType: ImageView.ScaleType)
}
