/*
 * Contract for a package version source; getType returns one of the two constants, for an assets
 * zip or an sdcard file.
 */
package com.cytavel.hb.web.offline.entity

interface PkgVersionInfo {
    companion object {
        const val TYPE_ASSETS = "type_assets_zip"
        const val TYPE_SDCARD = "type_sdcard_file"
    }

    /*版本来源*/
    fun getType():String

    /*业务名称*/
    fun getBizNameStr():String

    /*当前部署版本*/
    fun getCurVersion():String

    /*最新部署版本*/
    fun getDeployVersionStr():String?
}
