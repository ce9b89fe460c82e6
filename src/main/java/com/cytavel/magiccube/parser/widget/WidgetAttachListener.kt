/*
 * Fires a widget's exposure event each time its view is attached to a window, using the view model
 * and template given to bind. All three are held through weak references, so nothing is reported
 * if bind was not called first or if any of them has been collected.
 */
package com.cytavel.magiccube.parser.widget

import android.view.View
import com.cytavel.magiccube.model.contractmodel.BaseViewModel
import com.cytavel.magiccube.v2.binding2.ModelBinder
import java.lang.ref.WeakReference

class WidgetAttachListener<VIEW : View> : View.OnAttachStateChangeListener {

    private var viewModelRef: WeakReference<BaseViewModel>? = null
    private var templateRef: WeakReference<ModelBinder>? = null
    private var widgetRef: WeakReference<BaseWidgetView<VIEW>>? = null

    fun bind(viewModel: BaseViewModel, template: ModelBinder, widget: BaseWidgetView<VIEW>) {
        this.viewModelRef = WeakReference(viewModel)
        this.templateRef = WeakReference(template)
        this.widgetRef = WeakReference(widget)
    }

    override fun onViewAttachedToWindow(v: View) {
        try {
            val template = templateRef?.get() ?: return
            val model = viewModelRef?.get() ?: return
            val widget = widgetRef?.get() ?: return
            widget.exposeEvent(template, model)
        } catch (e: Throwable) {
            // Binding failures on attach are ignored.
        }
    }

    override fun onViewDetachedFromWindow(v: View) {
    }


}
