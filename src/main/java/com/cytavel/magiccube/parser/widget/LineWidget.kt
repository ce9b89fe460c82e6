/*
 * Binds a LineView: after the base styling, it reads line type, color, dash length and space
 * length from the LineViewModel through the ModelBinder. Each value is applied only when it is
 * non-blank. The view is invalidated once at the end, and only if any setter ran.
 */
package com.cytavel.magiccube.parser.widget

import android.content.Context
import android.view.View
import com.cytavel.magiccube.model.contractmodel.BaseViewModel
import com.cytavel.magiccube.model.contractmodel.LineViewModel
import com.cytavel.magiccube.parser.engine.ColorParser
import com.cytavel.magiccube.parser.util.RpxParser
import com.cytavel.magiccube.v2.binding2.ModelBinder
import com.cytavel.magiccube.widget.LineView

class LineWidget(context: Context) : BaseWidgetView<View>(context) {
    override fun createView(): View {
        return createLineView()
    }

    protected fun createLineView(): LineView {
        return LineView(context)
    }

    override fun applyLayoutAndStyle(baseViewModel: BaseViewModel, template: ModelBinder) {
        super.applyLayoutAndStyle(baseViewModel, template)
        // Models other than LineViewModel get only the base layout and style.
        val lineViewModel = baseViewModel as? LineViewModel ?: return
        val lineType = template.getValue(lineViewModel.lineType).string
        val lineColor = template.getValue(lineViewModel.lineColor).string
        val lineLength = template.getValue(lineViewModel.lineLength).string
        val spaceLength = template.getValue(lineViewModel.spaceLength).string

        var refresh = false

        // 设置虚线
        if (!lineType.isNullOrBlank()) {
            (view as LineView).setLineType(lineType)
            refresh = true
        }

        // 设置颜色
        if (!lineColor.isNullOrBlank()) {
            (view as LineView).setLineColor(ColorParser.parseColor(lineColor))
            refresh = true
        }


        // 数值为空设置无效
        if (!lineLength.isNullOrBlank() && !spaceLength.isNullOrBlank()) {
            // Both lengths are needed, and either one alone is ignored. They are parsed by
            // RpxParser and converted with toPx before being set as the dash pattern.
            val line = RpxParser.parse(lineLength).toPx()
            val space = RpxParser.parse(spaceLength).toPx()
            (view as LineView).setDash(line, space)
            refresh = true
        }


        // A single invalidate covers all changes. When nothing was set, the view isn't redrawn,
        // and values from an earlier bind stay in place.
        if (refresh) {
            view.invalidate()
        }
    }

}
