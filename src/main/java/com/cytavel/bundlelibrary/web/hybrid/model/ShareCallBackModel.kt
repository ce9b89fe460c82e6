/*
 * Serializable record pairing a nullable method name with optional CallBackShareInfo details.
 */
package com.cytavel.bundlelibrary.web.hybrid.model

import java.io.Serializable

class ShareCallBackModel(
        var method: String? = null,
        var shareInfo: CallBackShareInfo? = null
) : Serializable
