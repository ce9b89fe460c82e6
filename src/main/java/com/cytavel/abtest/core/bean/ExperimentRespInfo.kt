/*
 * Serializable response holding an optional experiment, a code that defaults to -1, and a message.
 */
package com.cytavel.abtest.core.bean

import java.io.Serializable

data class ExperimentRespInfo(
    var experiment: Experiment? = null,
    var code: Int = -1,
    var msg: String? = ""
) : Serializable
