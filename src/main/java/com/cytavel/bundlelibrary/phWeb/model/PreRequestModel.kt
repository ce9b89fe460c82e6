/*
 * Unlike PreRequestList, every field is a nullable string, and headers are kept as one string.
 */
package com.cytavel.bundlelibrary.phWeb.model

data class PreRequestModel(
    var url:String?=null,
    var method:String?=null,
    var header:String?=null,
    var body:String? =null,
){
    data class PreRequestHeader(
        var key:String?=null,
        var value:String?=null
    ) {
        /**
         * The printed name reads Header, not PreRequestHeader.
         */
        override fun toString(): String {
            return "Header(key=$key, value=$value)"
        }
    }
}
