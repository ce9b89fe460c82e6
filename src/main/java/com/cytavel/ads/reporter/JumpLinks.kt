/*
 * Mutable holder for a jump target: package name, wake link and landing link, which the second
 * constructor fills, plus scheme, host, path and flags left at their defaults.
 */
package com.cytavel.ads.reporter

class JumpLinks {
    // 包名
    var androidPkgName: String? = null

    // 唤醒链接
    var wakePortLink: String? = null

    // 落地页
    var link: String? = null

    // 协议
    var scheme: String? = null
    var host: String? = null
    var path: String? = null
    var flags = 0

    constructor()
    constructor(androidPkgName: String?, wakePortLink: String?, link: String?) {
        this.androidPkgName = androidPkgName
        this.wakePortLink = wakePortLink
        this.link = link
    }
}
