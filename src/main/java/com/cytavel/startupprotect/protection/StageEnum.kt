/*
 * Two stages, each carrying a lowercase name equal to its constant's name.
 */
package com.cytavel.startupprotect.protection

/**
 * The step within the group a crash happens in; crash reports carry stageName as moduleKey.
 */
enum class StageEnum(val stageName: String) {
    NONE("none"),
    STARTUP("startup")
}
