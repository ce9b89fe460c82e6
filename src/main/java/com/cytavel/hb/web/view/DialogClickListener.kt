/*
 * Forwards a view click to a DialogInterface.OnClickListener along with the given dialog.
 */
package com.cytavel.hb.web.view

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View

/**
 * 按钮点击监听器，将点击事件转发给对话框的点击监听器
 *
 * @param listener 原始的点击监听器，点击事件将被转发给它
 * @param dialog 对话框实例
 */
class DialogClickListener(
    private val listener: DialogInterface.OnClickListener,
    private val dialog: AlertDialog,
) : View.OnClickListener {

    /**
     * Always reports button index 0 and never dismisses the dialog here.
     */
    override fun onClick(v: View?) {
        // 点击事件处理逻辑
        listener.onClick(dialog, 0)
    }
}
