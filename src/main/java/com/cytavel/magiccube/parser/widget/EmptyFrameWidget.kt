/*
 * Renders as an empty FrameLayout whose layout height is forced to "0rpx" during binding.
 */
package com.cytavel.magiccube.parser.widget

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import com.cytavel.magiccube.model.contractmodel.BaseViewModel
import com.cytavel.magiccube.v2.binding2.ModelBinder

class EmptyFrameWidget(context: Context) : BaseWidgetView<View>(context) {
    public override fun createView(): View {
        return applyProgress()
    }

    protected fun applyProgress(): FrameLayout {
        return FrameLayout(context)
    }

    override fun bindModel(baseViewModel: BaseViewModel, template: ModelBinder) {
        // Overwritten before super.bindModel so the base binding works with the zero height; a
        // null layout is left untouched.
        baseViewModel.layout?.height = "0rpx"
        super.bindModel(baseViewModel, template)
    }
}
