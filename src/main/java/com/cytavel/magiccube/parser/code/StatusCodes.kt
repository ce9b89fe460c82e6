/*
 * Gives report-facing names to codes that mostly live in ErrorCodes, so the two families mix.
 * getInvalidUrlCode is 1001 from ErrorCodes.StatusCodes, not the top-level 2001;
 * getInvalidStyleCode is 2003; and getDownloadFailCode is -1.
 */
package com.cytavel.magiccube.parser.code

import com.cytavel.magiccube.parser.core.ErrorCodes

/** The codes that the statistics report names (StatsReporter), joined to the pipeline's [ErrorCodes]. */
object StatusCodes {
    fun getSuccessCode(): Int = ErrorCodes.StatusCodes.success()
    fun successCode(): Int = getSuccessCode()
    fun getInvalidDataCode(): Int = ErrorCodes.invalidData()
    fun getInvalidUrlCode(): Int = ErrorCodes.StatusCodes.invalidUrl()
    fun getVersionNotSupportCode(): Int = ErrorCodes.StatusCodes.unsupportedVersion()
    fun getInvalidStyleCode(): Int = ErrorCodes.parseFailed()
    fun getDownloadFailCode(): Int = ErrorCodes.StatusCodes.error()
    fun getDownloadCancelCode(): Int = ErrorCodes.StatusCodes.cancelled()
    /**
     * These six codes, 3001 to 3006, are defined only here.
     */
    fun getLoadFailCode(): Int = 3001
    fun getParseFailCode(): Int = 3002
    fun getClickJsFuncFailedCode(): Int = 3003
    fun getHttpInteractiveFailedCode(): Int = ErrorCodes.StatusCodes.httpErrorCode()
    fun getJsLoadFailedCode(): Int = 3004
    fun exception(): Int = 3005
    fun unknown(): Int = 3006
}
