/*
 * Holds a package name and version, both defaulting to empty strings.
 */
package com.cytavel.hb.web.offline.entity

data class PkgInfo (

        var pkgInfoName: String = "",

        var pkgVersion: String = ""

)
