/*
 * Holds the event names and failure-reason keys used for reporting, and turns numeric status codes
 * from StatusCodes into reason strings that match those keys.
 */
package com.cytavel.magiccube.util

import com.cytavel.magiccube.parser.code.StatusCodes

object StatsReporter {
    const val LOAD_START = "load_start"
    const val LOAD_FAIL = "load_fail"
    const val LOAD_SUCCESS = "load_success"
    const val PARSE_SUCCESS = "parse_success"
    const val PARSE_FAIL = "parse_fail"
    const val PARSE_START = "parse_start"

    const val INVALID_URL = "invalid_url"
    const val INVALID_DATA = "invalid_data"
    const val DOWNLOAD_FAIL = "download_fail"
    const val VERSION_NOT_SUPPORT = "version_not_support"
    const val INVALID_STYLE = "invalid_style"
    const val HTTP_INTERACTIVE_FAILED = "http_interactive_failed"
    const val JS_LOAD_FAILED = "js_load_failed"
    const val CLICK_JS_FUNC_FAILED = "click_js_func_failed"

    private const val CATEGORY_MAGIC_CUBE = "magic_cube"
    private const val CATEGORY_EXCEPTION = "magic_cube_exception"

    /**
     * The codes are obtained by calls, and the branches are checked top to bottom, so the first
     * matching code wins. If two getters returned the same number, the later branch could never be
     * reached. For example, the download-cancel code yields "download_cancel", and an unknown code
     * yields "other".
     */
    fun mapStatus(status: Int) = when (status) {
        StatusCodes.getSuccessCode() -> "success"
        StatusCodes.getInvalidDataCode() -> "invalid_data"
        StatusCodes.getInvalidUrlCode() -> "invalid_url"
        StatusCodes.getVersionNotSupportCode() -> "version_not_support"
        StatusCodes.getInvalidStyleCode() -> "invalid_style"
        StatusCodes.getDownloadFailCode() -> "download_fail"
        StatusCodes.getDownloadCancelCode() -> "download_cancel"
        // Load and parse failures map to the same "other" as unmatched codes, so the returned
        // string alone cannot tell these three cases apart.
        StatusCodes.getLoadFailCode(),
        StatusCodes.getParseFailCode() -> "other"
        // These strings are the same as HTTP_INTERACTIVE_FAILED, JS_LOAD_FAILED and
        // CLICK_JS_FUNC_FAILED above, so a mapped status can be compared directly with those
        // constants.
        StatusCodes.getHttpInteractiveFailedCode() -> "http_interactive_failed"
        StatusCodes.getJsLoadFailedCode() -> "js_load_failed"
        StatusCodes.getClickJsFuncFailedCode() -> "click_js_func_failed"
        else -> "other"
    }

    private const val DOWNLOAD_CANCEL = "download_cancel"

    private const val OTHER = "other"

    private const val EXTRA_KEY = "extra"

    fun reportContentEvent(
        categoryId: String,
        pageId: String,
        moduleId: String,
        contentId: String,
        appVersion: Int,
        map: HashMap<String, String>?
    ) {}

    fun reportPageEvent(category: String, pageId: String, map: HashMap<String, String>?) {}

    fun reportCategoryEvent(category: String, pageId: String, map: HashMap<String, String>?) {}

    fun reportData(data: HashMap<String, String>) {}

    fun reportPointEvent(pointId: String, categoryID: String, map: HashMap<String, String>?) {}

    fun reportStyleStatus(
        styleUrl: String,
        status: String,
        version: String?,
        channel: String = "Android"
    ) {
    }

    fun reportButtonClick(categoryID: String, pageID: String, buttonName: String, map: HashMap<String, String>?) {}

    fun reportDataError(data: HashMap<String, String>) {}

    fun reportStyleError(
        styleUrl: String,
        exception: String,
        version: String?,
        channel: String = "Android"
    ) {
    }
}
