package com.cytavel.startupprotect.blacklist

/**
 * @param str 判断的文本
 * @return 如果传入的文本不为空，返回 true，否则返回 false
 */
internal fun isNotBlank(str: String?): Boolean {
    // Null, empty and whitespace-only text all count as blank.
    return !str.isNullOrBlank()
}
