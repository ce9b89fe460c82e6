/*
 * Scans the clipboard for text containing KEYWORD, returning the first match and clearing the
 * clipboard so the text is consumed once.
 */
package com.cytavel.deviceinfo.util

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

object ClipboardHelper {

    private val KEYWORD = "cytavel"

    fun readClipboardKeyword(context: Context): String? {
        return runCatching {
            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = clipboard.primaryClip ?: return null

            // Items are checked in order; one with null or blank text ends the scan with null, so
            // later items are not inspected.
            for (i in 0 until clip.itemCount) {
                val text = clip.getItemAt(i).text  ?: return null
                if (text.isNullOrBlank()) {
                    return null
                }
                val content = text.toString()
                if (content.contains(KEYWORD)) {
                    // 清空剪贴板
                    clipboard.setPrimaryClip(ClipData.newPlainText(null, ""))
                    return content
                }
            }
            null
        }.getOrElse {
            it.printStackTrace()
            null
        }
    }
}
