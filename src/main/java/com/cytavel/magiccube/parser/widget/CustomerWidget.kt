/*
 * Shows a custom element of the given type inside a CustomerViewContainer built with the
 * WidgetRenderer. On a style pass where the container has no children, it asks the container to
 * build the template view for type. On later passes it detaches the existing first child and
 * re-adds it with the current element context and scope. bindModel uses a rendered flag so that at
 * least one style pass runs per bind.
 */
package com.cytavel.magiccube.parser.widget

import android.content.Context
import android.view.View
import com.cytavel.magiccube.model.contractmodel.BaseViewModel
import com.cytavel.magiccube.v2.binding2.ModelBinder
import com.cytavel.magiccube.widget.CustomerViewContainer
import com.cytavel.magiccube.widget.WidgetRenderer

class CustomerWidget constructor(
    context: Context,
    private val type: String,
    private val templateFactory: WidgetRenderer
) : BaseWidgetView<View>(context) {

    override fun createView(): View {
        return applyProgress()
    }

    fun applyProgress(): CustomerViewContainer {
        return CustomerViewContainer(context, templateFactory)
    }

    private var rendered = false

    override fun bindModel(baseViewModel: BaseViewModel, template: ModelBinder) {
        rendered = false
        super.bindModel(baseViewModel, template)
        if (!rendered) {
            applyLayoutAndStyle(baseViewModel, template)
        }
    }

    override fun applyLayoutAndStyle(baseViewModel: BaseViewModel, template: ModelBinder) {
        super.applyLayoutAndStyle(baseViewModel, template)
        val containerView = (view as CustomerViewContainer)
        if (containerView.childCount > 0) {
            // Only child 0 is moved; any further children stay where they are.
            val child = containerView.getChildAt(0)
            containerView.removeView(child)

            // With no current node, or a base that is not a HashMap, an empty map is used; non-map
            // scope data below also becomes an empty map.
            @Suppress("UNCHECKED_CAST")
            val elementContext = template.currentNode?.base as? HashMap<String, Any>
                ?: HashMap()

            @Suppress("UNCHECKED_CAST")
            val scope = template.getData()?.data as? HashMap<String, Any>
                ?: HashMap<String, Any>()

            containerView.addViewWithData(
                child,
                elementContext,
                scope
            )
        } else {

            @Suppress("UNCHECKED_CAST")
            val elementContext = template.currentNode?.base as? HashMap<String, Any>
                ?: HashMap()

            @Suppress("UNCHECKED_CAST")
            val scope = template.getData()?.data as? HashMap<String, Any>
                ?: HashMap<String, Any>()

            // The type given to the constructor selects the template built on the first pass.
            containerView.addTemplateView(
                type,
                elementContext,
                scope
            )
        }
        rendered = true
    }
}
