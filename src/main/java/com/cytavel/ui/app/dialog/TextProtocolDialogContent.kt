/*
 * Builds a dialog body of scrollable body text followed by a protocol line, and keeps the whole
 * dialog within 60% of the screen height. createView stacks a weighted ScrollView holding the body
 * text over an HMUIPartClickView. That view receives the two protocol texts and the listener for
 * the last one. setupLayout runs after the base layout: it measures the root against the screen
 * and, when the result is too tall, shrinks the content container so the scroll view absorbs the
 * overflow. TextProtocolBuilder fills a TextProtocolConfig, and build hands that params object to
 * a new provider inside a ContentProviderDialog.
 */
package com.cytavel.ui.app.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import com.cytavel.ui.R
import com.cytavel.ui.util.TextViewUtils
import com.cytavel.ui.widget.HMUIPartClickView

internal class TextProtocolDialogContent : TextContentProvider() {
    override fun createView(context: Context): View? {
        // With neither body text nor a protocol line there is nothing to show.
        if (config.contentText.isEmpty() && config.content.isEmpty() && config.protocol.isEmpty()) {
            return null
        }

        // 内容与用户协议
        val outerLayout = LinearLayout(context)
        outerLayout.orientation = LinearLayout.VERTICAL
        // The themed context is what gives this ScrollView its vertical scrollbar style.
        val scrollView: ScrollView = object : ScrollView(ContextThemeWrapper(context, R.style.hmui_scrollview_vertical_scrollbar)) {
            //避免滚动到顶部时出现一条白线
            protected override fun getTopFadingEdgeStrength(): Float {
                // Only the top fade is suppressed; the bottom keeps the 40dp fade set in init.
                return 0f
            }

            init {
                //避免滚动到底部时出现一挑白线
                isVerticalFadingEdgeEnabled = true
                setPadding(0, resources.getDimensionPixelSize(R.dimen.hmui_size_8dp), 0, 0)
                setFadingEdgeLength(resources.getDimensionPixelSize(R.dimen.hmui_size_40dp))
            }
        }
        val contentTextView = TextView(context)
        contentTextView.tagView("tag_content_text_view")
        val config = config
        contentTextView.text = config.contentText
        TextViewUtils.applyLineSpacing(contentTextView, 1.4f)
        contentTextView.setTextColor(Color.BLACK)
        contentTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentTextView.resources.getDimensionPixelSize(R.dimen.hmui_size_14sp).toFloat())
        contentTextView.setPadding(
            contentTextView.resources.getDimensionPixelSize(R.dimen.hmui_size_16dp), 0, contentTextView.resources.getDimensionPixelSize(R.dimen.hmui_size_16dp),
            0)
        scrollView.addView(contentTextView)
        val scrollViewParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        // Weight 1 lets the scroll view take only the height left after the protocol line once the
        // container is capped, so the protocol stays visible while the text scrolls.
        scrollViewParams.weight = 1f
        scrollViewParams.rightMargin = scrollView.resources.getDimensionPixelSize(R.dimen.hmui_size_4dp)
        scrollViewParams.leftMargin = scrollView.resources.getDimensionPixelSize(R.dimen.hmui_size_4dp)
        outerLayout.addView(scrollView, scrollViewParams)

        // 协议
        val partClickView = HMUIPartClickView(context)
        partClickView.tagView("tag_content_protocol_view")
        partClickView.setPadding(
            partClickView.resources.getDimensionPixelSize(R.dimen.hmui_size_20dp),
            partClickView.resources.getDimensionPixelSize(R.dimen.hmui_size_10dp),
            partClickView.resources.getDimensionPixelSize(R.dimen.hmui_size_20dp),
            partClickView.resources.getDimensionPixelSize(R.dimen.hmui_size_15dp))
        // content is the leading text and protocol the trailing part; only the trailing part gets
        // the click listener.
        partClickView.setTexts(config.content, config.protocol)
        partClickView.setLastTextOnClickListener(config.lastTextClickListener)
        val partViewParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        outerLayout.addView(partClickView, partViewParams)
        outerLayout.getViewTreeObserver().addOnGlobalLayoutListener { }
        return outerLayout
    }

    override fun setupLayout(context: Context, rootView: RelativeLayout, topContainer: View?, headerView: View?, contentContainer: View?,
                             bottomContainer: View?) {
        super.setupLayout(context, rootView, topContainer, headerView, contentContainer, bottomContainer)
        // The screen size from the default display bounds the measurement below.
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        val point = Point()
        display.getSize(point)
        // AT_MOST yields the dialog's natural height, limited to the screen size.
        rootView.measure(View.MeasureSpec.makeMeasureSpec(point.x, View.MeasureSpec.AT_MOST),
            View.MeasureSpec.makeMeasureSpec(point.y, View.MeasureSpec.AT_MOST))
        var containerHeight = rootView.measuredHeight
        // 弹窗最高为屏幕高度的 60%，超出时压缩内容区域
        val ratioMaxHeight = (0.6 * point.y).toInt()
        if (containerHeight > ratioMaxHeight) {
            val params: ViewGroup.LayoutParams = this.contentContainer.getLayoutParams()
            // Continuing that example, a 200px top and a 150px bottom leave 1200 - 200 - 150 =
            // 850px for the content container. The scroll view inside it then scrolls the rest.
            params.height = ratioMaxHeight - this.topContainer.measuredHeight - this.bottomContainer.measuredHeight
            this.contentContainer.setLayoutParams(params)
            // The root is also fixed at the cap height, so it cannot grow back past 60%.
            val lp = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ratioMaxHeight)
            rootView.setLayoutParams(lp)
        }
    }

    /**
     * Both view setup and setupLayout cast params through this; it must be a TextProtocolConfig.
     */
    val config: TextProtocolConfig
        get() = params as TextProtocolConfig

    class TextProtocolConfig : AlertParams() {

        /**
         * All three texts default to empty rather than null, so createView's emptiness check needs
         * no null handling.
         */
        var contentText: CharSequence = ""

        var content: CharSequence = ""

        var protocol: CharSequence = ""

        var lastTextClickListener: View.OnClickListener? = null
    }

    open class TextProtocolBuilder(context: Context) : BaseBuilder(context) {

        init {
            // Vertical orientation is passed to the base builder before any other builder calls.
            withOrientation(LinearLayout.VERTICAL)
        }

        override fun createParams(): AlertParams {
            return TextProtocolConfig()
        }

        fun withContent(contentText: CharSequence): TextProtocolBuilder {
            (params as TextProtocolConfig).contentText = contentText
            return this
        }

        /**
         * Sets the leading text, the trailing text and the trailing listener together, so they
         * cannot be configured separately.
         */
        fun withProtocol(first: CharSequence, last: CharSequence, onClickListener: View.OnClickListener): TextProtocolBuilder {
            (params as TextProtocolConfig).content = first
            (params as TextProtocolConfig).protocol = last
            (params as TextProtocolConfig).lastTextClickListener = onClickListener
            return this
        }

        override fun build(): ContentProviderDialog {
            val textProvider = TextProtocolDialogContent()
            // The provider shares the builder's params object rather than a copy.
            textProvider.params = params
            return ContentProviderDialog(context, textProvider)
        }
    }
}
