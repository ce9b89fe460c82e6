/*
 * Serializable description of one request: URL, method and body strings plus a list of Header
 * entries.
 */
package com.cytavel.bundlelibrary.phWeb.model

import java.io.Serializable

data class PreRequestList(
    var url:String="",
    var method:String="",
    var header:List<Header> = mutableListOf<Header>(),
    var body:String ="",
):Serializable
