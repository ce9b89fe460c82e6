/*
 * Click listener for dialog buttons. It first lets DebouncedClickListener handle the click with
 * the caller's listener, then dismisses the content's dialog whenever the button config's
 * isVisible is true.
 */
package com.cytavel.ui.app.dialog

import android.view.View
import com.cytavel.ui.view.DebouncedClickListener

/**
 *
 * 按钮点击事件封装
 *
 * 默认根据按钮配置决定点击后是否 dismiss
 * 如果想需要根据其他的逻辑进行dialog的 dismiss,
 * 可以复写 AbstractDialogContent#createCloseView
 *
 */
class ButtonClickWrapper(private val config: IDialogContentProvider.ContentConfig, private val content: AbstractDialogContent, clickListener: View.OnClickListener?) : DebouncedClickListener(clickListener) {

    override fun onClick(v: View) {
        super.onClick(v)
        if (config.isVisible) {
            content.dialog.dismiss()
        }
    }

}
