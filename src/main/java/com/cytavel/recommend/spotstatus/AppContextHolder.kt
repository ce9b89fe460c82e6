/*
 * Holds this package's Application, starting from Utils.getApp() until initApplication replaces
 * it.
 */
package com.cytavel.recommend.spotstatus

import android.app.Application
import com.blankj.utilcode.util.Utils

internal object AppContextHolder {
    var application: Application = Utils.getApp()

    fun initApplication(app: Application) {
        application = app
    }
}
