/*
 * Told when the page for a key has loaded, or given its error.
 */
package com.cytavel.magiccube.v2.render

interface PageListener {
    fun notifyLoaded(key: String)
    fun notifyError(errCode: Int, errMsg: String)
}
