/*
 * Three groups, each with a lowercase scene name equal to its constant's name.
 */
package com.cytavel.startupprotect.protection

/**
 * The part of the app a crash happens in; crash reports carry sceneName as pageKey.
 */
enum class GroupEnum(val sceneName: String) {
    NONE("none"),
    STARTUP("startup"),
    HOMEPAGE("homepage")
}
