/*
 * Wraps a ViewRenderer in a CustomerViewContainerV3 and passes each model binding on to it.
 * createView builds the container with the renderer's own view inside it. bindModel clears the
 * rendered flag, lets the base class bind, and then calls applyLayoutAndStyle itself if the base
 * bind did not. This way the renderer gets notifyChange at least once per bind. A
 * TemplateValueBridge kept in holder is created on the first style pass and updated with each
 * later template. It is handed to renderers that also implement EngineBinder.
 */
package com.cytavel.magiccube.parser.widget

import android.content.Context
import android.view.View
import com.cytavel.magiccube.model.contractmodel.BaseViewModel
import com.cytavel.magiccube.util.runSafely
import com.cytavel.magiccube.v2.binding2.ModelBinder
import com.cytavel.magiccube.v2.contract.CallbackBinder
import com.cytavel.magiccube.v2.contract.EngineBinder
import com.cytavel.magiccube.v2.contract.TemplateValueBridge
import com.cytavel.magiccube.v2.contract.ViewRenderer
import com.cytavel.magiccube.v2.js.bridges.handlers.BridgeContext
import com.cytavel.magiccube.v2.js.bridges.handlers.BridgeProto
import com.cytavel.magiccube.widget.CustomerViewContainerV3

class ComponentWidget constructor(context: Context, component: ViewRenderer<out View>) :
    BaseWidgetView<View>(context) {
    @Suppress("UNCHECKED_CAST")
    private val component: ViewRenderer<View> = component as ViewRenderer<View>
    override fun refresh() {
        super.refresh()
        (view as CustomerViewContainerV3).reset()
    }

    fun applyProgress(): CustomerViewContainerV3 {
        val componentView = component.createView(
            context
        )
        return CustomerViewContainerV3(
            context
        ).apply {
            setComponent(
                component
            )
            // -1 and -1 are MATCH_PARENT for width and height, so the renderer's view fills the
            // container.
            addView(
                componentView,
                -1,
                -1
            )
        }
    }

    override fun createView(): View {
        return applyProgress()
    }

    private var rendered = false

    override fun bindModel(baseViewModel: BaseViewModel, template: ModelBinder) {
        // Cleared before the base bind; applyLayoutAndStyle sets it, so the check below runs the
        // style pass only when the base bind skipped it.
        rendered = false
        super.bindModel(baseViewModel, template)
        if (!rendered) applyLayoutAndStyle(baseViewModel, template)
    }

    override fun applyLayoutAndStyle(baseViewModel: BaseViewModel, template: ModelBinder) {
        super.applyLayoutAndStyle(baseViewModel, template)
        // Any throwable while setting up the bridge is swallowed, so the notifyChange step below
        // still runs.
        try {
            val holder = holder ?: TemplateValueBridge(template)
            holder.updateTemplate(template)
            this.holder = holder
            if (component is EngineBinder) {
                (component as EngineBinder).bindValueBridge(holder)
            }
        } catch (ignore: Throwable) {
        }

        try {
            val context = template.getData()
            val indexedPath = template.currentNode
            // With no current node the item index falls back to -1, and a missing data context or
            // base is passed as null.
            component.notifyChange(
                context?.data,
                indexedPath?.base,
                indexedPath?.itemIndex ?: -1
            )
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        }

        // Set even when either try block failed, so bindModel does not repeat the pass.
        rendered = true
    }

    override fun bindBridge(proto: BridgeContext) {
        super.bindBridge(proto)

        if (component is CallbackBinder) {
            runSafely {
                (component as CallbackBinder).setCallback(proto as BridgeProto)
            }
        }
    }

    private var holder: TemplateValueBridge? = null
}
