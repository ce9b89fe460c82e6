package com.cytavel.magiccube.widget.input

import android.text.InputFilter
import android.text.Spanned
import android.util.Log
import java.util.regex.Pattern

/**
 * Rejects an edit when the whole resulting text does not match the regex.
 */
class RegexInputFilter(regex:String):InputFilter {
    private var pattern: Pattern? = null

    /**
     * An invalid regex leaves pattern null, and then the filter accepts every edit.
     */
    init {
        try {
            pattern = Pattern.compile(regex)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returning null keeps the edit as typed; returning "" drops the inserted text.
     */
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence? {
        pattern?:return null
        val aboutTo = StringBuilder(dest.toString())
        try {
            // An empty source is a deletion. For example, dest "abc" with dstart 1 and dend 2
            // becomes "ac".
            if ("" == source) {
                aboutTo.replace(dstart,dend,"")
            } else {
                // A non-empty source is inserted at dstart, and any range being replaced
                // (dstart..dend) is not removed first.
                aboutTo.insert(dstart, source)
            }
        } catch (e: Exception) {
            return null
        }
        // This logs the full text that is about to result, including the user's input, on every
        // keystroke.
        Log.i("EditInputFilter","aboutTo=" + aboutTo + " source="+ source + " start=" + start + " end=" + end + " dest=" + dest + " dstart=" + dstart + " dend=" + dend)
        val matcher = pattern?.matcher(aboutTo.toString())
        return if (matcher?.matches() == true) {
            null
        } else {
            ""
        }
    }
}
