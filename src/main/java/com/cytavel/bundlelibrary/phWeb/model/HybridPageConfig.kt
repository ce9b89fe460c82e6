/*
 * Serializable settings for one page: strings default to empty, boolean switches to false, and the
 * pre-request list to null.
 */
package com.cytavel.bundlelibrary.phWeb.model

import java.io.Serializable

data class HybridPageConfig(
    var version :String="",
    var pageUrl :String="",
    var h5Name :String="",
    var offlinePkgOpen  :Boolean=false,
    var resourceOptimizeOpen : Boolean=false,
    var containerReuseOpen : Boolean=false,
    var pageLoadingResource : String="",
    var preRequestList : List<PreRequestList>?=null,
):Serializable
