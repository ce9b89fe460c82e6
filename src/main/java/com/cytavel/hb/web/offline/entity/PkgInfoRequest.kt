package com.cytavel.hb.web.offline.entity

/*请求实体类*/
data class PkgInfoRequest(
        var pkgName: String = "",
        var pkgVersion: String = ""
)
