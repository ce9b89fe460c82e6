/*
 * Common base for loaded ads. It forwards priority, attach and detach calls to the wrapped
 * AdLifecycle adapter and holds a caller-supplied tag.
 */
package com.cytavel.ads.library_ads_base.core

import com.cytavel.ads.library_ads_base.adapter.commons.AdEventHandler
import com.cytavel.ads.library_ads_base.adapter.commons.AdLifecycle
import com.cytavel.ads.library_ads_base.params.AdParams
import java.lang.ref.WeakReference

open class BaseAdResult(private val adResultAdapter: AdLifecycle) : AdEventHandler, AdTagHolder {

    fun getAdapter(): AdLifecycle = adResultAdapter

    /**
     * The tag is held weakly, so getTag returns null before setTag is called or once the tagged
     * object has been collected.
     */
    private var tag: WeakReference<Any?>? = null

    override fun getSlotId(): String? {
        // The slot id is the placement id from the adapter's request info, and it may be null.
        return adResultAdapter.reqInfo.placementId
    }

    override fun getTag(): Any? = tag?.get()

    override fun setTag(tag: Any) {
        this.tag = WeakReference(tag)
    }

    override fun getPriority(): Int? {
        return adResultAdapter.getPriority()
    }

    override fun onDetach(paramsModel: AdParams) {
        adResultAdapter.onDetach(paramsModel)
    }

    override fun onAttach(paramsModel: AdParams) {
        adResultAdapter.onAttach(paramsModel)
    }
}
