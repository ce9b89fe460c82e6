/*
 * Runs a block once, logging at debug level its start, then its end with elapsed milliseconds.
 */
package com.cytavel.apm.matrix.util

import android.util.Log

/*** method to measure time*/
fun dumpExecutorTime(tag: String, runner: () -> Unit) {
    val startTime = System.currentTimeMillis()
    Log.d("HuskyAPM", "$tag, start")
    runner()
    val endTime = System.currentTimeMillis()
    val dumpTime = endTime - startTime
    Log.d("HuskyAPM", "$tag, end, duration = $dumpTime")
}
