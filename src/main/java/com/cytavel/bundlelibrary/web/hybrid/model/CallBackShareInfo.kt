/*
 * Serializable pair of an integer source, which defaults to 0, and a nullable share URL.
 */
package com.cytavel.bundlelibrary.web.hybrid.model

import java.io.Serializable

class CallBackShareInfo(
        var source: Int = 0,
        var shareUrl: String? = null
) : Serializable
