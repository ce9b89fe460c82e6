/*
 * Callbacks for loading an insert dialog: load start, success with its controller, or failure with
 * a code and message. Adapter lets callers override only some of them.
 */
package com.cytavel.magiccube.loader.insert

/**
 * 弹框加载监听
 */
interface InsertLoadListener {
    fun onLoadStart()
    fun onLoaded(insert: InsertController)
    fun onLoadError(errorCode: Int, errorMsg: String?)

    open class Adapter : InsertLoadListener {
        override fun onLoadStart() {}
        override fun onLoaded(wkInsert: InsertController) {}
        override fun onLoadError(errorCode: Int, errorMsg: String?) {}
    }
}
