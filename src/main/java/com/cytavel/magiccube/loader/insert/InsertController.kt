/*
 * Operations that callers use to show, dismiss, query and observe an insert dialog.
 */
package com.cytavel.magiccube.loader.insert

import android.view.View

/**
 * 弹框控制器
 */
interface InsertController {
    fun setListener(listener: InsertStateListener)
    fun show()
    fun dismiss()
    fun dismissWithFlag(result:Boolean)
    fun isShowing(): Boolean
    fun getView(): View
}
