/*
 * A vertical LinearLayout that gets its child views from a WidgetRenderer, either created by type
 * name or given and then bound with data. A BorderDrawer paints a border after the children are
 * drawn, so it lies on top of them. Whenever layout is requested while a child exists, a parent
 * that is a ViewConsumer is asked to apply itself to this container.
 */
package com.cytavel.magiccube.widget

import android.content.Context
import android.graphics.Canvas
import android.view.View
import android.widget.LinearLayout
import com.cytavel.magiccube.util.BorderDrawer

class CustomerViewContainer(context: Context,val template: WidgetRenderer) : LinearLayout(context) {

    init {
        orientation = VERTICAL
    }


    private val borderPainter = BorderDrawer(context,this)

    override fun dispatchDraw(canvas: Canvas?) {
        super.dispatchDraw(canvas)
        canvas?.let { borderPainter.onDraw(it) }
    }

    override fun requestLayout() {
        super.requestLayout()
        // Once content exists, let a consuming parent react to the layout change
        if(getChildAt(0)!=null){
            val parent = parent
            if (parent is ViewConsumer){
                parent.applyTo(this)
            }
        }
    }

    fun reset() {

    }

    fun setRadius(radius: Float) {
        // Converting to Int drops the fraction, so 4.8 becomes 4.
        borderPainter.setRadius(radius.toInt())
    }

    // The second value is accepted but not used
    fun setBorder(width: Float, r: Float, color: Int) {
        borderPainter.strokeColor = color
        borderPainter.strokeWidth = width
    }

    fun setStrokeWidth(width: Float) {
        borderPainter.strokeWidth = width
    }

    fun setStrokeColor(color: Int) {
        borderPainter.strokeColor = color
    }

    fun setDash(dash: Boolean) {

    }

    fun addTemplateView(typeName: String, scopeData: HashMap<String, Any>, allData: HashMap<String, Any>) {
            // If the renderer returns null, no view is added.
            val view = template.createView(context, typeName, allData, scopeData) ?: return
            view.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            addView(view)
    }

    fun addViewWithData(view: View, scopeData: HashMap<String, Any>, allData: HashMap<String, Any>) {
        // The view is bound with data before it is added to this container.
        template.bindView(view,allData,scopeData)
        addView(view)
    }

}
