/*
 * Helpers for the camera permission flow. findActivity finds the Activity behind a Context, and
 * showPermissionDialog uses it to show a prompt that cannot be cancelled. openAppSettings opens
 * this app's page in system settings, and bitmapToBase64 encodes a Bitmap as Base64 JPEG.
 * showPermissionDialog dismisses any dialog the caller passes in and returns the new one, so the
 * caller can keep it and pass it back on the next call. The object holds no state.
 */
package com.cytavel.hb.hybrid.ui.scan.a

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.util.Log
import androidx.appcompat.app.AlertDialog
import com.cytavel.ride.hybrid.ui.scan.R
import java.io.ByteArrayOutputStream
import java.io.IOException

object PermissionDialogUtil {

    /**
     * Follows the baseContext of each ContextWrapper recursively until it reaches an Activity; a
     * chain that ends without one returns null.
     */
    fun findActivity(context: Context?): Activity? {
        if (context == null) return null

        if (context is Activity) {
            return context
        }
        if (context is ContextWrapper) {
            return findActivity(context.baseContext)
        }
        return null
    }


    fun showPermissionDialog(
        context: Context?,
        dialog: Dialog?,
        onPositiveClick: (Activity) -> Unit,
        onNegativeClick: () -> Unit,
        tag: String = "CommonUtil"
    ): Dialog? {
        val activity = findActivity(context) ?: return null

        // 检查Activity状态
        if (activity.isFinishing || activity.isDestroyed) {
            // Showing a dialog on an Activity that is finishing or destroyed would fail, so no
            // dialog is built.
            return null
        }

        // 如果已经显示了dialog，先关闭
        dialog?.let {
            if (it.isShowing) {
                try {
                    // A failed dismiss is only logged, so the new dialog is still shown.
                    it.dismiss()
                } catch (e: Exception) {
                    Log.w(tag, "Failed to dismiss existing dialog", e)
                }
            }
        }

        return try {
            val builder = AlertDialog.Builder(activity).apply {
                setCancelable(false)
                // context cannot be null here because findActivity returned an Activity, so these
                // safe calls always resolve the strings.
                setTitle(context?.resources?.getString(R.string.auth_title))
                setMessage(context?.resources?.getString(R.string.camera_auth_message))
                // Each button dismisses the dialog before running its callback; the positive
                // callback receives the resolved Activity.
                setNegativeButton(context?.resources?.getString(R.string.cancel)) { dialogInterface, _ ->
                    dialogInterface.dismiss()
                    onNegativeClick()
                }
                setPositiveButton(context?.resources?.getString(R.string.ok)) { dialogInterface, _ ->
                    dialogInterface.dismiss()
                    onPositiveClick(activity)
                }
            }
            
            // The builder, the dialog and outside taps are all made non-cancellable, so the back
            // key cannot close it and only the buttons do.
            val alertDialog = builder.create().apply {
                setCanceledOnTouchOutside(false)
                setCancelable(false)
            }
            
            // 在显示对话框前再次检查Activity状态
            if (!activity.isFinishing && !activity.isDestroyed) {
                alertDialog.show()
            }
            // Returned even when the second state check skipped show(), so a caller may get a
            // dialog that is not visible.
            alertDialog
        } catch (e: Exception) {
            Log.e(tag, "Failed to show permission dialog", e)
            // Any failure while building or showing returns null, the same result as a missing or
            // dead Activity.
            null
        }
    }


    /**
     * Bitmap转base64方法
     * @param bitmap   bitmap
     * @param quality  压缩质量，0-100之间
     * @return base64字符串，bitmap为空或转换失败时返回null
     */
    fun bitmapToBase64(bitmap: Bitmap?, quality: Int?): String? {
        // Stays null for a null bitmap or when an IOException is caught.
        var result: String? = null
        val baos = ByteArrayOutputStream()
        try {
            if (bitmap != null) {
                // Null or out-of-range quality falls back to 100; for example 150 gives 100, while
                // 80 is used as given.
                val jpgQuality = if (quality != null && quality in 0..100) quality else 100
                bitmap.compress(
                    Bitmap.CompressFormat.JPEG,
                    jpgQuality,
                    baos
                )
                baos.flush()
                baos.close()
                val bitmapBytes = baos.toByteArray()
                // Base64.DEFAULT inserts line breaks into long output, so the string is not one
                // continuous line.
                result = android.util.Base64.encodeToString(bitmapBytes, android.util.Base64.DEFAULT)
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                baos.flush()
                baos.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return result
    }


    fun openAppSettings(context: Context) {
        val intent = Intent()
        // NEW_TASK is needed because the context may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
        // Builds a URI of the form package:<packageName>, which points the settings screen at this
        // app.
        val uri = Uri.fromParts("package", context.packageName, null)
        intent.data = uri
        context.startActivity(intent)
    }
}
