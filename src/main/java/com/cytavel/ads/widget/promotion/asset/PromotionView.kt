/*
 * Extends the model with access to its rendered view and source bean, and a source-change check.
 */
package com.cytavel.ads.widget.promotion.asset

import android.view.View
import com.cytavel.ads.dataservice.model.HBAdSourcesBean

interface PromotionView : PromotionModel {

    fun getView(): View
    fun getSource(): HBAdSourcesBean

    fun isChanged(other: HBAdSourcesBean?): Boolean
}
