package com.cytavel.magiccube.v2

import android.content.Context
import android.view.ViewGroup
import com.cytavel.magiccube.model.contractmodel.EditTextModel
import com.cytavel.magiccube.model.contractmodel.ImageViewModel
import com.cytavel.magiccube.model.contractmodel.LayoutViewModel
import com.cytavel.magiccube.model.contractmodel.LottieViewModel
import com.cytavel.magiccube.model.contractmodel.TextViewModel
import com.cytavel.magiccube.parser.engine.Engine
import com.cytavel.magiccube.parser.widget.BaseWidgetView
import com.cytavel.magiccube.parser.widget.ContainerWidget
import com.cytavel.magiccube.parser.widget.EditTextWidget
import com.cytavel.magiccube.parser.widget.ImageWidget
import com.cytavel.magiccube.parser.widget.LottieWidget
import com.cytavel.magiccube.parser.widget.TextWidget
import com.cytavel.magiccube.parser.widget.WidgetContract
import com.cytavel.magiccube.v2.config.RenderConfig
import com.cytavel.magiccube.v2.log2.VNode

/**
 * Makes the widget for a view node by the kind of its template node (container, text, image, text input,
 * Lottie animation), on the layout engine the node names; null for a kind it has no widget for.
 */
object WidgetFactory {

    fun create(context: Context, vNode: VNode, cardContext: CardContext?, renderConfig: RenderConfig?): WidgetContract? {
        val engine = Engine.create(vNode.viewModel.engine)
        val widget: BaseWidgetView<*> = when (val model = vNode.viewModel) {
            is LayoutViewModel -> ContainerWidget(context).apply { updateEngine(engine) }
            is TextViewModel -> TextWidget(context)
            is ImageViewModel -> ImageWidget(context)
            is EditTextModel -> EditTextWidget(context)
            is LottieViewModel -> LottieWidget(context)
            else -> return null.also { com.cytavel.magiccube.v2.log.warn("no widget for node type ${model.type}") }
        }
        if (widget !is ContainerWidget) widget.attachEngine(engine)
        // a view that its container has not laid out yet wraps its content
        if (widget.view.layoutParams == null) {
            widget.view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        return widget
    }
}
