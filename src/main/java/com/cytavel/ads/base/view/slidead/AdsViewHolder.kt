/*
 * One ad item: a view holder around a template's view that sizes the item from its container and
 * hands data binding to the holder creator. The adapter sets margin, ratio and listener before
 * each bind. Clicks go to the item listener, and release frees the template when the holder is
 * recycled.
 */
package com.cytavel.ads.base.view.slidead

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.feedback.FeedbackPresenter
import com.cytavel.ads.template.ITemplate
import com.cytavel.ads.template.holder.HolderCreator
import com.cytavel.ads.widget.CreativeDisplay

internal class AdsViewHolder(
    private val container: ViewGroup,
    private val template: ITemplate,
    private val holderCreator: HolderCreator,
    private val feedbackInterface: FeedbackPresenter?,
    private val visibilityListener: CreativeDisplay?,
) : RecyclerView.ViewHolder(template.view) {

    private var itemMarginStart: Int = 0
    private var itemAspectRatio: Float = 0f
    private var itemListener: AdsRecyclerViewAdapter.OnAdapterItemListener? = null

    fun bind(data: HBAdCreativeBean) {
        val params = itemView.layoutParams as? RecyclerView.LayoutParams
            ?: RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT
            )
        // With no ratio the item is square. For example, a container 300 high with ratio 1.5 gives
        // a width of 450 + 0.5, so 450.
        if (itemAspectRatio <= 0f) {
            itemAspectRatio = 1f
        }
        params.height = container.measuredHeight
        params.width = (container.measuredHeight * itemAspectRatio + 0.5f).toInt()
        // The first item sits flush at the start, and every later item is offset by the spacing.
        if (adapterPosition == 0) {
            params.marginStart = 0
        } else {
            params.marginStart = itemMarginStart
        }
        // When the params object is the view's own, the new sizes were written into it directly,
        // so a layout pass has to be requested.
        if (itemView.layoutParams != params) {
            itemView.layoutParams = params
        } else {
            // request layout manually
            itemView.requestLayout()
        }
        itemView.setOnClickListener { view ->
            dispatchClick(this, data, view)
        }
        holderCreator.bindTemplate(
            itemView.context,
            template,
            data,
            adapterPosition,
            feedbackInterface,
            visibilityListener
        )
    }

    /**
     * The position is read at click time, and any exception from the listener is caught and
     * printed.
     */
    private fun dispatchClick(holder: AdsViewHolder, data: HBAdCreativeBean, view: View) {
        try {
            holder.itemListener?.onItemClick(holder.itemView, holder.adapterPosition, data)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    fun withItemListener(
        listener: AdsRecyclerViewAdapter.OnAdapterItemListener?
    ): AdsViewHolder {
        itemListener = listener
        return this
    }

    fun withItemMarginStart(margin: Int): AdsViewHolder {
        itemMarginStart = margin
        return this
    }

    fun withItemAspectRatio(ratio: Float): AdsViewHolder {
        itemAspectRatio = ratio
        return this
    }

    fun release() {
        template.release()
    }
}
