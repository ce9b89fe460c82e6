package com.cytavel.hb.web.offline.entity

/**
 * Implements PkgVersionInfo by returning the stored name, version and optional deploy version;
 * subclasses only have to supply getType.
 */
abstract class BasePkgInfo(val bizName:String, val version:String, val deployVersion:String?):PkgVersionInfo{
    override fun getCurVersion(): String {
        return version
    }

    override fun getBizNameStr(): String {
        return bizName
    }

    override fun getDeployVersionStr(): String? {
        return deployVersion
    }
}
