/*
 * Abstract view ad whose subclasses must also provide a release() method.
 */
package com.cytavel.ads.library_ads_base.core

import com.cytavel.ads.library_ads_base.adapter.commons.AdLifecycle

abstract class ActionAd(adResultAdapter: AdLifecycle) : ViewAd(adResultAdapter) {
  abstract fun release()
}
