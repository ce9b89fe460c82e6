/*
 * Hosts child widgets in a view made by viewEngine.createYogaLayout and keeps a widgets list
 * alongside that view's children. addWidget and removeWidget change the view and the list
 * together, while the deprecated addView overloads touch only the view. The engine is copied from
 * the parent in setListener and is passed to attachEngine only when updateEngine receives a
 * different one. Background images from a LayoutViewModel are loaded with Glide. When
 * isPageEnabled is true they go through a tagged retry path that drops stale or repeatedly failing
 * loads; otherwise they load directly.
 */
package com.cytavel.magiccube.parser.widget

import android.app.Activity
import com.cytavel.magiccube.parser.util.RpxParser
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.GlideDrawable
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.cytavel.magiccube.model.contractmodel.BaseViewModel
import com.cytavel.magiccube.model.contractmodel.LayoutViewModel
import com.cytavel.magiccube.parser.engine.Engine
import com.cytavel.magiccube.util.CommonUtils
import com.cytavel.magiccube.util.runSafely
import com.cytavel.magiccube.v2.binding2.ModelBinder

open class ContainerWidget constructor(context: Context) : BaseWidgetView<View>(context) {
    /**
     * Set by setEngine without calling attachEngine, inherited from the parent in setListener, or
     * replaced through updateEngine.
     */
    private var engine: Engine? = null
    /**
     * Child widgets in the order their views were added or inserted; onCreated returns this same
     * list, not a copy.
     */
    private val widgets = arrayListOf<WidgetContract>()

    override fun createView(): View = applyProgress()

    protected fun onCreated(): ArrayList<WidgetContract> {
        return widgets
    }

    fun setEngine(engine: Engine?) {
        this.engine = engine
    }

    fun onReady(): Engine? = engine

    fun updateEngine(engine: Engine) {
        // Compared with equals; an equal engine is neither stored again nor attached again.
        if (this.engine != engine) {
            this.engine = engine
            attachEngine(engine)
        }
    }

    override fun setListener(parent: ContainerWidget?) {
        super.setListener(parent)
        // A null parent clears the engine.
        this.engine = parent?.engine
    }

    protected open fun applyProgress(): ViewGroup {
        return viewEngine.createYogaLayout(context)
    }

    override fun applyBackground(viewModel: BaseViewModel, template: ModelBinder) {
        super.applyBackground(viewModel, template)
        // Models that are not LayoutViewModel get only the base background handling.
        val layoutViewModel = viewModel as? LayoutViewModel ?: return
        // Reads activeBackgroundImage, whereas applyDisabledState reads backgroundImage; both end
        // in loadBackground.
        val background = template.getValue(layoutViewModel.activeBackgroundImage).string
        if (!background.isNullOrBlank()) {
            val context = context
            if (context !is Activity) {
                loadBackground(background)
            } else {
                // For an Activity context the image is loaded only when isValidActivity returns
                // true; a non-Activity context always loads.
                if (RpxParser.isValidActivity(context)) {
                    loadBackground(background)
                }
            }
        }
    }

    override fun applyDisabledState(viewModel: BaseViewModel, template: ModelBinder) {
        super.applyDisabledState(viewModel, template)
        val viewModel = viewModel as? LayoutViewModel ?: return
        val background = template.getValue(viewModel.backgroundImage).string
        if (!background.isNullOrBlank()) {
            val context = context
            if (context !is Activity) {
                loadBackground(background)
            } else {
                if (RpxParser.isValidActivity(context)) {
                    loadBackground(background)
                }
            }
        }
    }

    private fun loadBackground(background: String) {
        val view = view as ViewGroup
        // Layout params can hold MATCH_PARENT (-1), WRAP_CONTENT (-2) or 0, so non-positive values
        // fall back to the measured size; for example, WRAP_CONTENT with measuredWidth 300 gives
        // 300.
        var width = view.layoutParams.width
        var height = view.layoutParams.height

        if (width <= 0) width = view.measuredWidth
        if (height <= 0) height = view.measuredHeight

        // Only a positive width and height are passed on as an override size; if either is still
        // 0, the image loads at its own size.
        if (width > 0 && height > 0) {
            if (isPageEnabled()) {
                // The url is stored in the tag before loading, so a later call with another url
                // makes this load's result be discarded.
                view.setTag(tagKey, background)
                doRenderByRetry(context, background, width, height, 0)
            } else {
                Glide.with(context)
                    .load(background)
                    .dontAnimate()
                    .override(width, height)
                    .into(
                        object : SimpleTarget<GlideDrawable>() {
                            override fun onResourceReady(
                                resource: GlideDrawable?,
                                glideAnimation: GlideAnimation<in GlideDrawable>?
                            ) {
                                if (resource != null) {
                                    this@ContainerWidget.view.background = resource
                                    // A GifDrawable does not animate until start is called, so it
                                    // is started after being set as the background.
                                    if (resource is GifDrawable) resource.start()
                                }
                            }
                        })
            }
        } else {
            // Same as the sized branch, but -1 and -1 tell doRenderByRetry to skip the override.
            if (isPageEnabled()) {
                view.setTag(tagKey, background)
                doRenderByRetry(context, background, -1, -1, 0)
            } else {
                Glide.with(context)
                    .load(background)
                    .dontAnimate()
                    .into(
                        object : SimpleTarget<GlideDrawable>() {
                            override fun onResourceReady(
                                resource: GlideDrawable?,
                                glideAnimation: GlideAnimation<in GlideDrawable>?
                            ) {
                                if (resource != null) {
                                    this@ContainerWidget.view.background = resource
                                    if (resource is GifDrawable) resource.start()
                                }
                            }
                        })
            }
        }
    }

    // View tag key holding the background url that is currently expected to be shown
    val tagKey: Int = 1292595405

    /**
     * Makes at most three attempts, with retry 0, 1 and 2; each failure calls back with retry + 1,
     * and the call with retry 3 returns at once. Before every attempt it stops if
     * CommonUtils.isActivityAlive is false or the view's tag now holds another url.
     */
    private fun doRenderByRetry(context: Context, url: String, width: Int, height: Int, retry: Int = 0) {
        val tag = view.getTag(tagKey)
        if (!CommonUtils.isActivityAlive(context)) return
        if (tag != url) return
        if (retry > 2) return
        val request = Glide.with(context)
            .load(url)
            .dontAnimate()
        // The -1 and -1 passed from loadBackground fail this test, so the image keeps its own
        // size.
        if (width > 0 && height > 0) request.override(width, height)
        request.into(object : SimpleTarget<GlideDrawable>() {
            override fun onResourceReady(
                resource: GlideDrawable?,
                glideAnimation: GlideAnimation<in GlideDrawable>?
            ) {
                runSafely {
                    (this@ContainerWidget.view as ViewGroup).run {
                        // Read again when the image arrives; if loadBackground has since tagged
                        // another url, this result is dropped.
                        val tag = getTag(tagKey)
                        if (resource != null && tag == url) {
                            background = resource
                            if (resource is GifDrawable) resource.start()
                        }
                    }
                }
            }

            override fun onLoadFailed(e: Exception?, errorDrawable: Drawable?) {
                runSafely {
                    // Retries with the same url and size; the activity and tag checks at the top
                    // run again first.
                    doRenderByRetry(
                        context,
                        url,
                        width,
                        height,
                        retry + 1
                    )
                }
            }
        })
    }

    fun addWidget(widget: WidgetContract) {
        // A widget without a view is ignored: the return leaves both the view tree and the widgets
        // list unchanged.
        viewEngine.addChildWithNode(view as ViewGroup, widget.view ?: return, widget.getEngine())
        widgets.add(widget)
    }

    fun addWidget(widget: WidgetContract, index: Int) {
        // The same index is used for the view and the list, so the two stay aligned only while
        // they hold the same children in the same order.
        viewEngine.insertChildWithNode(view as ViewGroup, widget.view ?: return, index, widget.getEngine())
        widgets.add(index, widget)
    }

    @Deprecated(
        "已经过时，建议不要使用",
        ReplaceWith("ContainerWidget.addChild(widget: IWidget)")
    )
    fun addView(view: View) {
        // Adds a child with no widgets entry, so later indexes used by addWidget with an index may
        // no longer match between the view and the list.
        viewEngine.addChildView(this.view as ViewGroup, view)
    }

    @Deprecated(
        "已经过时，建议不要使用",
        ReplaceWith("ContainerWidget.addChild(widget: IWidget, index: Int)")
    )
    fun addView(view: View, index: Int) {
        viewEngine.insertChildView(this.view as ViewGroup, view, index)
    }

    fun indexOfView(view: View): Int = viewEngine.indexOfChildView(this.view as ViewGroup, view)

    /**
     * Gives the view's position, or -1 when the widget has no view; the widgets list is not
     * consulted.
     */
    fun indexOfWidget(widget: WidgetContract): Int = widget.view?.let { indexOfView(it) } ?: -1

    /**
     * Checks the view tree through indexOfChild, not the widgets list.
     */
    fun containsWidget(widget: WidgetContract): Boolean = widget.view?.let { hasChildView(it) } ?: false

    fun hasParent(widget: WidgetContract): Boolean = view == widget.view?.parent

    fun removeWidget(widget: WidgetContract) {
        // The list entry is removed even when the widget has no view.
        widget.view?.let { removeView(it) }
        widgets.remove(widget)
    }

    private fun removeView(view: View) {
        (this.view as ViewGroup).removeView(view)
    }

    private fun hasChildView(view: View): Boolean =
        (this.view as ViewGroup).indexOfChild(view) != -1
}
