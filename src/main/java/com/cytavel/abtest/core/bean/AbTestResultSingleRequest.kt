/*
 * Serializable parameters for requesting one experiment: cache time and version, custom variables,
 * default arguments and a new-load flag.
 */
package com.cytavel.abtest.core.bean

import java.io.Serializable

data class AbTestResultSingleRequest(
    var experimentId: String = "",
    var cacheTime: Long = 0,
    var cacheVersion: String = "",
    var customVariable: Map<String, String?>? = null,
    var defaultArgs: Map<String, String>? = null,
    var isNewLoad: Boolean = false,
    var configVersion: String = ""
) : Serializable
