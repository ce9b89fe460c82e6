/*
 * A horizontal scroll view that keeps a reference to its parent ad view, an ad-source bean and a
 * holder creator, which callers set before use. It adds no measuring or scrolling behaviour to the
 * platform class.
 */
package com.cytavel.ads.base.view.slidead

import android.content.Context
import android.util.AttributeSet
import android.widget.HorizontalScrollView
import com.cytavel.ads.base.BaseAdView
import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.dataservice.model.HBAdSourcesBean
import com.cytavel.ads.template.holder.HolderCreator

internal class AdsHScrollView constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : HorizontalScrollView(context, attrs, defStyleAttr)

{
    var parentContainer: BaseAdView? = null
    private var adSourceBean: HBAdSourcesBean? = null
    private var holderCreator: HolderCreator? = null

    fun setAdSourceBean(adSourceBean: HBAdSourcesBean?) {
        this.adSourceBean = adSourceBean
    }

    /**
     * Returns this, so the call can be chained right after construction.
     */
    fun withHolderCreator(creator: HolderCreator): AdsHScrollView {
        this.holderCreator = creator
        return this
    }

    fun setData(creatives: List<HBAdCreativeBean>?){

    }

    fun refresh(){

    }
}
