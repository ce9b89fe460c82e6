package com.cytavel.ads.widget.host

/**
 * Host callback for an insert ad shown on top of a container ad.
 *
 * [onFinished] is called after the prize result of the insert ad has been
 * written back into the container creative data.
 */
interface AdCallback {
    /** Called once the prize result has been filled into the creative data. */
    fun onFinished()
}
