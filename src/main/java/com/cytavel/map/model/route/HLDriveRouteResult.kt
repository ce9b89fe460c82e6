/*
 * Mutable driving result that is open for subclassing; options, error and paths are independent
 * vars, and options and error start null.
 */
package com.cytavel.map.model.route

import com.amap.api.services.route.DrivePath
import com.cytavel.map.model.base.HLLBSErrorInfo

/**
 * Holds either paths or error for the options that made the query. paths is empty rather than null
 * when nothing came back.
 */
open class HLDriveRouteResult {
    var options: DriveRouteOptions? = null
    var error: HLLBSErrorInfo? = null
    var paths: List<DrivePath> = ArrayList()
}
