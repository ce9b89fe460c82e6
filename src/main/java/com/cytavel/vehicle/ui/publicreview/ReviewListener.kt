/*
 * Callback with one method for confirm and one for cancel.
 */
package com.cytavel.vehicle.ui.publicreview

/**
 *  评论回调
 */
interface ReviewListener {
    fun onConfirm()
    fun onCancel()
}
