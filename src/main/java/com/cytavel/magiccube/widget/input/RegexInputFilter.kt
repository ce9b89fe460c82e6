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
                // A non-empty source replaces the range dstart..dend; an empty range makes this
                // a plain insertion at dstart.
                aboutTo.replace(dstart, dend, source.subSequence(start, end).toString())
            }
        } catch (e: Exception) {
            return null
        }
        // This logs the edit positions on every keystroke.
        Log.i("EditInputFilter","start=" + start + " end=" + end + " dstart=" + dstart + " dend=" + dend)
        val matcher = pattern?.matcher(aboutTo.toString())
        return if (matcher?.matches() == true) {
            null
        } else {
            ""
        }
    }
}
