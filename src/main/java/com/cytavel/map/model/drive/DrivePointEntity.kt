/*
 * Carries a status code, an info code and message, a count, a DrivePointData holding origin and
 * destination point lists, and an impl string; every field is nullable and starts as null.
 */
package com.cytavel.map.model.drive

data class DrivePointEntity(var status: Int? = null,
                            var infoCode: Int? = null,
                            var info: String? = null,
                            var count: Int? = null,
                            var data: DrivePointData? = null,
                            var impl:String?=null) {
    /**
     * Fields that were never set print as the text null.
     */
    override fun toString(): String {
        return "DrivePointEntity(status=$status, infoCode=$infoCode, info=$info, count=$count, data=$data, impl=$impl)"
    }
}
