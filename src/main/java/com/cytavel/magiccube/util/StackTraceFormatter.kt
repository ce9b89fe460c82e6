/*
 * Turns a Throwable into a single string made of its toString followed by at most depth of its top
 * stack frames.
 */
package com.cytavel.magiccube.util

object StackTraceFormatter {
    /**
     * 格式化错误栈
     * @param t 异常
     * @param depth 打印多少层
     */
    fun formatStackTrace(t: Throwable, depth: Int = 3): String {
        // For a depth of 0 or less, no frames are added.
        if (depth <= 0) return t.toString()
        return try {
            val desiredStackTrace: MutableList<StackTraceElement> = ArrayList()
            val allStackTrace = t.stackTrace
            val maxSize = allStackTrace.size - 1
            var i = 0
            // The loop stops at whichever is smaller, the trace size or depth: with depth 3 and 10
            // frames, frames 0 to 2 are kept, and with an empty trace, none are.
            while (i <= maxSize && i < depth) {
                desiredStackTrace.add(allStackTrace[i])
                i++
            }

            // Frames are joined with ", " after the prefix; if anything throws, the result falls
            // back to plain toString.
            desiredStackTrace.joinToString(prefix = t.toString())
        } catch (e: Throwable) {
            t.toString()
        }
    }
}
