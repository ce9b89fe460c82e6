/*
 * Contract for anything that can supply a DebugParams snapshot on request.
 */
package com.cytavel.bundlelibrary.phWeb.debug

internal interface DebugParamsProvider {

    /**
     * 提供调试参数。
     */
    fun getDebugParams(): DebugParams
}
