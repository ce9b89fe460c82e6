/*
 * Debug helpers: an MD5 hex digest of a string, and warnings logged when database-backed methods
 * are called on the Android main thread.
 */
package com.cytavel.configcenterclient

import android.os.Looper
import android.text.TextUtils
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

class DebugUtils {

    companion object {

        /**
         * Null or empty input and a missing MD5 algorithm both yield an empty string.
         */
        @JvmStatic
        fun md5(string: String?): String {
            if (TextUtils.isEmpty(string)) {
                return ""
            }
            try {
                val hash: ByteArray = MessageDigest.getInstance("MD5").digest(string!!.toByteArray())
                val stringBuffer = StringBuffer()
                for (b in hash) {
                    // Masking with 0xFF maps signed bytes to 0..255, and single digits are
                    // zero-padded, so each byte gives two lowercase hex digits, e.g. -1 gives "ff"
                    // and 10 gives "0a", for 32 characters in all.
                    var hex = Integer.toHexString(b.toInt() and 0xFF)
                    if (hex.length == 1) {
                        stringBuffer.append("0").append(hex)
                    } else {
                        stringBuffer.append(hex)
                    }
                }
                return stringBuffer.toString()
            } catch (e: NoSuchAlgorithmException) {
                e.printStackTrace()
            }
            return ""
        }


        /**
         * Logs only when Logger.enabled is on and the caller is on the main thread.
         */
        @JvmStatic
        fun warnMainThread(className: String, methodName: String) {

            if (Logger.enabled) {

                if (isMainThread()) {
                    Logger.error(
                            "ConfigCenterManager",
                            "请不要在主线程调用 $className.$methodName 方法, 该方法内部设计到数据库操作，可能会阻塞UI线程"
                    )
                }
            }
        }

        @JvmStatic
        fun warnMainThreadKey(methodName: String, key: String) {

            if (Logger.enabled) {

                if (isMainThread()) {
                    Logger.error(
                            "ConfigCenterManager",
                            "请不要在主线程调用 $methodName 方法, key: $key 该方法内部设计到数据库操作，可能会阻塞UI线程"
                    )

                    // Prints the current stack so the calling site on the main thread can be
                    // found.
                    Throwable().printStackTrace()
                }
            }
        }

        private fun isMainThread(): Boolean {
            // Compares thread identity with the main looper's thread.
            return Looper.getMainLooper().thread === Thread.currentThread()
        }
    }
}
