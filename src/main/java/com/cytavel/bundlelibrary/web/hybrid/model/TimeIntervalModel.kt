/*
 * Serializable wrapper holding one nullable time interval, kept as text.
 */
package com.cytavel.bundlelibrary.web.hybrid.model

import java.io.Serializable

class TimeIntervalModel(
        var timeInterval: String? = null
) : Serializable
