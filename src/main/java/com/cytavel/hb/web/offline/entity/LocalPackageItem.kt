/*
 * Marks a package version that ships as a zip in the app's assets.
 */
package com.cytavel.hb.web.offline.entity

class LocalPackageItem(version: String, bizName: String, deployVersion: String?) :
    BasePkgInfo(bizName, version, deployVersion) {
    override fun getType(): String {
        return "type_assets_zip"
    }
}
