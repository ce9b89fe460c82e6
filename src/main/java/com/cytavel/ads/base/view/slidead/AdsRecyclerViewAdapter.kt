/*
 * Adapter that turns a list of ad creatives into template-backed item views. Items show only after
 * setCreatives supplies both a list and a holder creator. Each creative's template id picks a view
 * type, and the holder creator builds a template for that type; types with no template get a
 * zero-size placeholder. Settings pushed in through the with... builders are applied to every
 * holder on each bind. Attach and click events go back through the item listener.
 */
package com.cytavel.ads.base.view.slidead

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.dataservice.model.HBAdSourcesBean
import com.cytavel.ads.feedback.FeedbackPresenter
import com.cytavel.ads.provider.HBItemRoudHelper
import com.cytavel.ads.template.holder.HolderCreator
import com.cytavel.ads.template.type.TemplateType
import com.cytavel.ads.widget.CreativeDisplay

internal class AdsRecyclerViewAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface OnAdapterItemListener {
        fun onItemClick(itemView: View, position: Int, creative: HBAdCreativeBean?)
        fun onItemShow(itemView: View, position: Int, creative: HBAdCreativeBean?)
    }

    private var creatives: List<HBAdCreativeBean>? = null
    private var holderCreator: HolderCreator? = null
    private var feedbackInterface: FeedbackPresenter? = null
    private var itemMarginStart: Int = 0
    private var itemAspectRatio: Float = 0f
    private var itemRoundHelper: HBItemRoudHelper? = null
    private var itemListener: OnAdapterItemListener? = null
    private var visibilityListener: CreativeDisplay? = null
    private var adSourcesBean: HBAdSourcesBean? = null

    fun withItemListener(itemListener: OnAdapterItemListener): AdsRecyclerViewAdapter {
        this.itemListener = itemListener
        return this
    }

    fun withFeedbackInterface(feedback: FeedbackPresenter): AdsRecyclerViewAdapter {
        this.feedbackInterface = feedback
        return this
    }

    fun withVisibilityListener(listener: CreativeDisplay?): AdsRecyclerViewAdapter {
        this.visibilityListener = listener
        return this
    }

    fun withItemMarginStart(margin: Int): AdsRecyclerViewAdapter {
        itemMarginStart = margin
        return this
    }

    fun withItemAspectRatio(ratio: Float): AdsRecyclerViewAdapter {
        itemAspectRatio = ratio
        return this
    }

    fun withItemRoundHelper(helper: HBItemRoudHelper?): AdsRecyclerViewAdapter {
        itemRoundHelper = helper
        return this
    }

    /**
     * Stores the list itself, not a copy, so removeCreative changes the caller's list when it is an
     * ArrayList (any other list is copied first); every item is redrawn.
     */
    fun setCreatives(list: List<HBAdCreativeBean>?, creator: HolderCreator?) {
        creatives = list
        holderCreator = creator
        notifyDataSetChanged()
    }

    /**
     * Finds the first equal entry and removes it with an item-removed notice. For example,
     * removing b from [a, b, c] removes index 1. An absent creative or an empty list leaves
     * everything as is.
     */
    fun removeCreative(creative: HBAdCreativeBean) {
        if (creatives.isNullOrEmpty()) return
        val list = creatives!!
        val index = list.indexOf(creative)
        if (index in 0 until list.size) {
            if (list is ArrayList) {
                list.removeAt(index)
                notifyItemRemoved(index)
            } else {
                creatives = list.toMutableList().apply { removeAt(index) }
                notifyItemRemoved(index)
            }
        }
    }

    fun hasCreatives() = !creatives.isNullOrEmpty()

    fun setAdSourcesBean(sourcesBean: HBAdSourcesBean?) {
        this.adSourcesBean = sourcesBean
    }

    /**
     * Fires on each attach, so an item scrolled back into view is reported again. If the position
     * is unknown (-1), the item passed is null.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        try {
            if (holder is AdsViewHolder) {
                val position = holder.adapterPosition
                val item = creatives?.getOrNull(position)
                itemListener?.onItemShow(holder.itemView, position, item)

            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    override fun getItemViewType(position: Int): Int {
        return try {
            // A position past the end throws and is caught below. A missing or blank template id,
            // or any failure, gives NO_VIEW_TYPE.
            val creative = creatives?.get(position) ?: return NO_VIEW_TYPE
            if (creative.templateId.isNullOrBlank()) {
                NO_VIEW_TYPE
            } else {
                TemplateType.viewTypeOf(creative.templateId!!)
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            NO_VIEW_TYPE
        }
    }

    override fun getItemCount(): Int {
        // The count stays zero until a holder creator is supplied, even when creatives are set.
        return if (holderCreator == null) 0 else (creatives?.size ?: 0)
    }

    /**
     * Releases the template of each holder that goes back to the pool.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        if (holder is AdsViewHolder) {
            holder.release()
        }
    }



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // A non-null template means holderCreator was non-null, which the !! below relies on.
        val template = holderCreator?.createTemplate(parent.context, viewType)
        return if (template == null) {
            UnKnownViewHolder(parent.context)
        } else {
            template.setItemRoundCorner(itemRoundHelper)
            AdsViewHolder(parent, template, holderCreator!!, feedbackInterface, visibilityListener)
        }
    }

    /**
     * Margin, ratio and listener are pushed on every bind, so a reused holder takes the adapter's
     * current settings.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val creative = creatives?.get(position) ?: return
        if (holder is AdsViewHolder) {
            holder.withItemMarginStart(itemMarginStart)
                .withItemAspectRatio(itemAspectRatio)
                .withItemListener(itemListener)
                .bind(creative)
        }
    }

    companion object {
        /**
         * View type for creatives without a usable template id. It is passed on to the holder
         * creator like any other view type.
         */
        const val NO_VIEW_TYPE = -1
    }
}
