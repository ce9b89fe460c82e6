/*
 * Lazily obtains the process Application by reflectively calling ActivityThread.currentApplication
 * and caches it. On failure it prints the exception and returns null, so the next call tries
 * again.
 */
package com.cytavel.devicefingerprint.fingerprint.anti.util

import android.app.Application

internal object ApplicationHolder {
    private var application: Application? = null
    fun getApplication():Application?{
       if (application==null){
           try {
               application = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Application
           } catch (e: Exception) {
               e.printStackTrace()
           }

       }
        return application

    }
}
