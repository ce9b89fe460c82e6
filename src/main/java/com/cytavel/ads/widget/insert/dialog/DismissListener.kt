package com.cytavel.ads.widget.insert.dialog

import android.os.Bundle

/**
 * Implemented by HBAdvertDialog, which reports only types 0, 1 and 2.
 */
interface DismissListener {
    /**
     * 关闭弹框
     * @param type
     * 0-点击关闭按钮
     * 1-点击外部区域
     * 2-手机返回键
     * @param reason 关闭理由
     */
    fun dismissByType(type: Int, reason: String? = null, extras: Bundle? = null)
}
