/*
 * Wraps a third-party splash ad as a dialog. Its show() never opens the dialog window itself;
 * instead it asks the ad data to show on the activity, and any exception is swallowed.
 */
package com.cytavel.ads.widget.insert.dialog

import android.app.Activity
import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.cytavel.ads.library_ads_base.core.AdResult
import com.cytavel.ads.library_ads_base.core.SplashAd

class HBThirdInsertDialog(
    context: Context,
    themeResId: Int = 0,
    val activity: Activity,
    val adProvider: AdResult<SplashAd>?
) : AlertDialog(context, themeResId) {

    override fun show() {
        try {
            adProvider?.data?.show(activity)
        } catch (e: Exception) {

        }
    }

}
