/*
 * Holds an error code and message, defaulting to 0 and an empty string, and is serializable.
 */
package com.cytavel.map.model.base

import java.io.Serializable

data class HLLBSErrorInfo(
    var errorCode: Int = 0,
    var errorMsg: String = ""
): Serializable
