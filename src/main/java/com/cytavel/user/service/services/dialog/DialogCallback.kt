/*
 * A dialog ends in cancel or in confirm, and confirm carries a needs-refresh flag.
 */
package com.cytavel.user.service.services.dialog

/**
 * 对话框回调
 */
interface DialogCallback {
    fun onCancel()
    fun onConfirm(isNeedRefresh: Boolean)
}
