/*
 * Applies a set of held parameters onto a given Android View.
 */
package com.cytavel.magiccube.widget

import android.view.View

/**
 * 将参数消费到view
 *
 */
interface ViewConsumer {

    fun applyTo(view: View)
}
