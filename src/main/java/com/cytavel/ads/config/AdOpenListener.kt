/*
 * Opens an ad from a user name, path and type; the default body does nothing, so implementers
 * override it only when needed.
 */
package com.cytavel.ads.config

import android.content.Context

interface AdOpenListener {
    fun openAd(context: Context, userName: String, path: String, type: Int) {

    }
}
