/*
 * Shows a dialog on an Activity for a network code string. The overload that takes a lambda is
 * deprecated, but the one that takes a DialogCallback is not.
 */
package com.cytavel.user.service.services.dialog

import android.app.Activity
import android.app.Dialog

interface DialogApi {
    @Deprecated("过期接口，请使用checkServiceException")
    fun showDialog(activity: Activity, networkCode: String, callback: (Dialog) -> Unit)

    fun showDialog(activity: Activity, networkCode: String, callback: DialogCallback)
}
