/*
 * Mutable holder of tracking business key-value info and a page id.
 */
package com.cytavel.bundlelibrary.share.base.model.entity

data class ShareUBTInfo(var businessInfo: HashMap<String, String>? = null, var pageid: String? = "")
