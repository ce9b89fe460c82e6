/*
 * Shows a WebView filling the whole template and keeps any insert-click listener it is given.
 */
package com.cytavel.ads.template

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout

import com.cytavel.ads.dataservice.model.TemplateBean
import com.cytavel.ads.template.base.BaseTemplate
import com.cytavel.ads.template.type.TemplateType

class HBAdWebTemplate @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : BaseTemplate(context, attrs, defStyleAttr) {

    private var listener: ITemplate.InsertClickListener? = null
    private val webView = WebView(context)

    init {
        // -1 is MATCH_PARENT for both width and height, so the WebView fills this layout.
        addView(webView, FrameLayout.LayoutParams(-1, -1))
    }

    override var templateType: TemplateType = TemplateType("temp_web")

    override fun setInsertCLickListener(insertClickListener: ITemplate.InsertClickListener?) {
        this.listener = insertClickListener
    }

    override val view: View get() = this

    override fun bindingData(templateBean: TemplateBean?) {
        // Reports success at once; the bean, null or not, is never read, so nothing is loaded into
        // the WebView.
        onTemplateLoadSuccess()
    }

}
