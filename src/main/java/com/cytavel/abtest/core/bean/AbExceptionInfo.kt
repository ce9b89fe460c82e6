/*
 * Holds an experiment ID, time and app version; Jackson ignores unknown JSON fields when binding
 * it.
 */
package com.cytavel.abtest.core.bean

import org.codehaus.jackson.annotate.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
open class AbExceptionInfo(var experimentId: String = "", var currentTime: Long? = 0, var appVersion: String? = null)
