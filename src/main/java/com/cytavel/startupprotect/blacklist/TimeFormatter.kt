/*
 * A new SimpleDateFormat is made on each call, so none is shared across threads; the output uses
 * the default time zone.
 */
package com.cytavel.startupprotect.blacklist

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Formats a crash time (milliseconds) for the protection events. */
object TimeFormatter {
    fun format(time: Long): String =
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date(time))
}
