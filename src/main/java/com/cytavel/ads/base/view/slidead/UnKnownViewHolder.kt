/*
 * Placeholder holder for items without a template: a bare view sized zero by zero, so it takes no
 * space.
 */
package com.cytavel.ads.base.view.slidead

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView

internal class UnKnownViewHolder(context: Context) : RecyclerView.ViewHolder(View(context)) {
    init {
        itemView.layoutParams = RecyclerView.LayoutParams(0, 0)
    }
}
