/*
 * Shared string constants: module names, the Android log tag, an action name, and start and end
 * markers.
 */
package com.cytavel.component.logger.model

object LogConstants {
    const val loggerModuleName = "LoggerModule"
    const val otherModuleName = "OtherModule"
    const val logTag = "DemoLogger"
    const val logAction = "log"
    const val startMarker = "【start】"
    const val endMarker = "【end】"
}
