/*
 * Immutable request description built through a fluent Builder. The caller may set a placement id,
 * extras and an enabled flag, and build then supplies the required slot. The private constructor
 * copies each builder value into a read-only property at that moment.
 */
package com.cytavel.ads.library_ads_base.core

import com.cytavel.ads.library_ads_base.adapter.AdItem

class AdRequestInfo private constructor(builder: Builder) {

  class Builder {
    private var placementId: String? = null
    /**
     * This is lateinit and has no setter, so only build assigns it, and getAdSlot throws if it is
     * called before build.
     */
    private lateinit var adSlot: AdItem
    private var extras: Map<String, Any>? = null
    private var enabled = false

    fun getPlacementId(): String? = placementId

    fun setPlacementId(placementId: String): Builder {
      this.placementId = placementId
      return this
    }

    fun getAdSlot(): AdItem = adSlot

    fun getExtras() = extras

    fun setExtras(extras: Map<String, Any>?): Builder {
      this.extras = extras
      return this
    }

    fun isEnabled(): Boolean = enabled

    fun setEnabled(enabled: Boolean): Builder {
      this.enabled = enabled
      return this
    }

    fun build(adSlot: AdItem): AdRequestInfo {
      this.adSlot = adSlot
      return AdRequestInfo(this)
    }
  }

  val placementId: String? = builder.getPlacementId()
  val adSlot: AdItem = builder.getAdSlot()
  val extras: Map<String, Any?>? = builder.getExtras()
  val isEnabled: Boolean = builder.isEnabled()

  companion object {

    // Runs block against a fresh Builder and then builds with adSlot. Fields left unset stay null,
    // or false for the enabled flag.
    fun create(adSlot: AdItem, block: (builder: Builder) -> Unit): AdRequestInfo {
      return Builder().apply { block(this) }.build(adSlot)
    }
  }
}
