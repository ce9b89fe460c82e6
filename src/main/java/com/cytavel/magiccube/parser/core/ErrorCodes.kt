/*
 * Every code is a function returning a fixed number: top-level codes run from 2001 to 2005, and
 * StatusCodes holds 1001 to 1010 plus 0, -1 and -2.
 */
package com.cytavel.magiccube.parser.core

/**
 * Result codes of the card pipeline: the top-level ones tell why a page failed to show, [StatusCodes] the
 * outcome of one load, download, request or script call (0 is success).
 */
object ErrorCodes {
    fun invalidUrl(): Int = 2001
    fun invalidData(): Int = 2002
    fun parseFailed(): Int = 2003
    fun renderFailed(): Int = 2004
    fun noLayout(): Int = 2005

    /** How many card binds were started, and how many of them had empty data (ad DSL templates). */
    var startCount = 0
        private set
    var emptyCount = 0
        private set

    fun recordStart() {
        startCount++
    }

    fun recordEmpty() {
        emptyCount++
    }

    object StatusCodes {
        fun success(): Int = 0
        /**
         * successCode and defaultCode are both aliases for success, so all three are 0.
         */
        fun successCode(): Int = success()
        fun defaultCode(): Int = success()
        fun error(): Int = -1
        fun failureCode(): Int = -2
        fun invalidUrl(): Int = 1001
        fun invalidParams(): Int = 1002
        fun paramsError(): Int = 1003
        fun unsupported(): Int = 1004
        fun unsupportedVersion(): Int = 1005
        fun cancelled(): Int = 1006
        fun timeout(): Int = 1007
        fun httpErrorCode(): Int = 1008
        fun jsInvokeError(): Int = 1009
        fun missingActivityCode(): Int = 1010
    }
}
