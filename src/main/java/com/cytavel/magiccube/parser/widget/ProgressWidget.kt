/*
 * Shows a bordered progress bar whose maximum, current value, background gradient and progress
 * color or gradient are resolved from a ProgressViewModel through the ModelBinder on each apply.
 */
package com.cytavel.magiccube.parser.widget

import android.content.Context
import com.cytavel.magiccube.model.contractmodel.BaseViewModel
import com.cytavel.magiccube.model.contractmodel.ProgressViewModel
import com.cytavel.magiccube.parser.engine.ColorParser
import com.cytavel.magiccube.parser.engine.GradientParser
import com.cytavel.magiccube.v2.binding2.ModelBinder
import com.cytavel.magiccube.widget.BorderProgressView

class ProgressWidget(context: Context) : BaseWidgetView<BorderProgressView>(context) {

    override fun createView(): BorderProgressView {
        return applyProgress()
    }

    protected fun applyProgress(): BorderProgressView {
        return BorderProgressView(context)
    }

    override fun applyLayoutAndStyle(viewModel: BaseViewModel, template: ModelBinder) {
        super.applyLayoutAndStyle(viewModel, template)
        val progressViewModel = viewModel as? ProgressViewModel ?: return

        // When the template yields no int, the view's current max and progress are left untouched.
        template.getValue(progressViewModel.maxProgress).int?.let { max ->
            view.max = max
        }

        template.getValue(progressViewModel.progress).int?.let { progress ->
            view.progress = progress
        }

        // The style's title holds the template key of the background gradient; a blank key, a
        // blank value or a gradient that fails to parse keeps the existing background.
        viewModel.style?.title?.takeIf { it.isNotBlank() }?.let { backgroundGradientCode ->
            template.getValue(backgroundGradientCode).string
                ?.takeIf { it.isNotBlank() }
                ?.let {
                    val gradient = GradientParser.parse(it)
                    if (gradient != null) {
                        view.setBackgroundGradient(gradient)
                    }
                }
        }

        // The progress value is tried first as a gradient, and is parsed as a plain color only
        // when GradientParser returns null.
        template.getValue(progressViewModel.progressColor).string
            ?.takeIf { it.isNotBlank() }
            ?.let {
                val gradient = GradientParser.parse(it)
                if (gradient != null) {
                    view.setProgressGradient(gradient)
                } else {
                    view.setProgressColor(ColorParser.parseColor(it))
                }
            }

    }
}
