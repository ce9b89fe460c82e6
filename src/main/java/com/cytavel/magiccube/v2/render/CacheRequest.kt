/*
 * Describes one cache lookup. It holds a key computed from the data and URL at construction, the
 * request params, and mutable slots for whether the entry was cached and for any extra value.
 */
package com.cytavel.magiccube.v2.render

import android.content.Context
import com.cytavel.magiccube.util.TextTools

/**
 * 缓存请求参数
 */

class CacheRequest constructor(
    /** 链接 */
    val url:String,
    val orgData:Map<String,Any>,
    /** 上下文环境 */
    val context: Context?
){
    /**
     * Builds the request without a context, which stays null.
     */
    constructor(
        url:String,
        orgData: Map<String,Any>
    ):this(url,orgData,null)

    /**
     * The key comes from the data text plus the URL; any failure leaves it null instead of
     * throwing.
     */
    val processed:String? = try {
        // 计算一下key
        TextTools.process(orgData.toString(),url)
    }catch (e:Throwable){
        null
    }
    /** 是否已缓存 */
    var cached = false
    /**
     * A HashMap argument is shared as is; any other map is copied.
     */
    var params: HashMap<String, Any> = (orgData as? HashMap<String, Any>) ?: HashMap(orgData)

    /**
     * A free slot that no code here reads.
     */
    var extra: Any? = null
}
