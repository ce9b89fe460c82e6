/*
 * Chooses one widget per node in a fixed order: a component the host registered for the node's
 * type, then a host template view, then the built-in widget for the model's class, so a registered
 * type wins over the built-in one. Layout nodes are split further by their type string. Every
 * widget gets the layout engine the node names, and its view gets wrap-content params when it has
 * none. A node that matches nothing is logged and gets null.
 */
package com.cytavel.magiccube.v2

import android.content.Context
import android.view.ViewGroup
import com.cytavel.magiccube.model.contractmodel.BannerIndicatorModel
import com.cytavel.magiccube.model.contractmodel.EditTextModel
import com.cytavel.magiccube.model.contractmodel.LineViewModel
import com.cytavel.magiccube.model.contractmodel.ProgressViewModel
import com.cytavel.magiccube.model.contractmodel.QRCodeModel
import com.cytavel.magiccube.model.contractmodel.ImageViewModel
import com.cytavel.magiccube.model.contractmodel.LayoutViewModel
import com.cytavel.magiccube.model.contractmodel.LottieViewModel
import com.cytavel.magiccube.model.contractmodel.TextViewModel
import com.cytavel.magiccube.parser.engine.Engine
import com.cytavel.magiccube.parser.widget.BannerView
import com.cytavel.magiccube.parser.widget.BaseWidgetView
import com.cytavel.magiccube.parser.widget.ComponentWidget
import com.cytavel.magiccube.parser.widget.ContainerWidget
import com.cytavel.magiccube.parser.widget.CountdownWidget
import com.cytavel.magiccube.parser.widget.CustomerWidget
import com.cytavel.magiccube.parser.widget.LineWidget
import com.cytavel.magiccube.parser.widget.ProgressWidget
import com.cytavel.magiccube.parser.widget.QrCodeWidget
import com.cytavel.magiccube.parser.widget.RecyclerLayoutWidget
import com.cytavel.magiccube.parser.widget.RectangleIndicatorView
import com.cytavel.magiccube.parser.widget.EditTextWidget
import com.cytavel.magiccube.parser.widget.ImageWidget
import com.cytavel.magiccube.parser.widget.LottieWidget
import com.cytavel.magiccube.parser.widget.TextWidget
import com.cytavel.magiccube.parser.widget.WidgetContract
import com.cytavel.magiccube.v2.config.RenderConfig
import com.cytavel.magiccube.v2.log2.VNode

/**
 * Makes the widget for a view node by the kind of its template node (container, countdown, list, banner and its
 * indicator, text, image, text input, Lottie animation, line, progress bar, QR code; a component or custom view that the host registered
 * under the node's type), on the layout engine the node names; null for a kind it has no widget for.
 */
object WidgetFactory {

    fun create(context: Context, vNode: VNode, cardContext: CardContext?, renderConfig: RenderConfig?): WidgetContract? {
        // The engine is resolved once here and handed to whichever widget is built.
        val engine = Engine.create(vNode.viewModel.engine)
        val type = vNode.viewModel.type
        // a type that the host registered a component or a custom view for is drawn by that view
        val component = type?.let { renderConfig?.viewFactories?.get(it) }
        val custom = type?.let { renderConfig?.templateFactory?.get(it) }
        val model = vNode.viewModel
        val widget: BaseWidgetView<*> = when {
            // viewFactories is checked before templateFactory, so a type registered in both
            // becomes a ComponentWidget.
            component != null -> ComponentWidget(context, component.getRenderer())
            // type!! holds here, since custom is non-null only when type is.
            custom != null -> CustomerWidget(context, type!!, custom)
            // Type "counting" gives a countdown, "list" a recycler list and "banner" a banner; any
            // other value, null included, gives a plain container. Each of these gets the engine
            // through updateEngine.
            model is LayoutViewModel -> when (model.type) {
                "counting" -> CountdownWidget(context)
                "list" -> RecyclerLayoutWidget(context)
                "banner" -> BannerView(context)
                else -> ContainerWidget(context)
            }.apply { updateEngine(engine) }
            // The remaining kinds match by class in this order, so a model that is an instance of
            // two listed classes takes the earlier branch.
            model is TextViewModel -> TextWidget(context)
            model is ImageViewModel -> ImageWidget(context)
            model is EditTextModel -> EditTextWidget(context)
            model is LottieViewModel -> LottieWidget(context)
            model is LineViewModel -> LineWidget(context)
            model is ProgressViewModel -> ProgressWidget(context)
            model is QRCodeModel -> QrCodeWidget(context)
            model is BannerIndicatorModel -> RectangleIndicatorView(context, vNode)
            else -> return null.also { com.cytavel.magiccube.v2.log.warn("no widget for node type ${model.type}") }
        }
        // Instances of ContainerWidget skip attachEngine and rely on updateEngine alone.
        if (widget !is ContainerWidget) widget.attachEngine(engine)
        // a view that its container has not laid out yet wraps its content
        if (widget.view.layoutParams == null) {
            // Params the widget set itself are kept.
            widget.view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        return widget
    }
}
