/*
 * Debug crash settings, where zero in either field triggers nothing.
 */
package com.cytavel.startupprotect.protection

import java.io.Serializable

data class DebugCrashInfo(
        var crashType: Int = 0,
        var crashTimeType: Int = 0,
) : Serializable
