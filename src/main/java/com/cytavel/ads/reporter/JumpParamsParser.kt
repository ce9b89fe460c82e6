/*
 * Builds JumpLinks from a loosely typed map, with non-string values read as null. miniprogramType
 * becomes an Int when its text parses: 2 or "2" give 2, while "2.0" gives 0.
 */
package com.cytavel.ads.reporter

fun parseJumpParams(map: Map<*, *>?): JumpLinks? {
    if (map.isNullOrEmpty()) return null
    val jumpLinks = JumpLinks()
    jumpLinks.scheme = map["linkType"] as? String
    jumpLinks.host = map["userName"] as? String
    jumpLinks.path = map["path"] as? String
    jumpLinks.link = map["link"] as? String
    jumpLinks.androidPkgName = map["androidPkgName"] as? String
    jumpLinks.wakePortLink = map["wakePortLink"] as? String
    jumpLinks.flags = runCatching { map["miniprogramType"]?.toString()?.toIntOrNull() }.getOrNull() ?: 0
    return jumpLinks
}
