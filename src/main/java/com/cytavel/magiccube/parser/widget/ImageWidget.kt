/*
 * ImageWidget creates a BorderImageView through the view engine and, on each bind, reads src,
 * adjust and fit from the model through the ModelBinder, hiding the view when src is blank. It
 * then starts a Glide load whose path depends on three things: whether adjust is on, whether the
 * context is an Activity, and whether isPageEnabled holds. With adjust on, results go to drawable
 * targets. Without it, the aspect ratio is applied and Glide draws into the ImageView. The tagKey
 * tag holds the url the view should show, and it is shared by the retrying loaders and
 * TaggedDrawableTarget. It must be set before either loader is called.
 */
package com.cytavel.magiccube.parser.widget

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.GlideDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.cytavel.magiccube.R
import com.cytavel.magiccube.model.contractmodel.BaseViewModel
import com.cytavel.magiccube.model.contractmodel.ImageViewModel
import com.cytavel.magiccube.parser.util.RpxParser
import com.cytavel.magiccube.util.AspectRatioHelper
import com.cytavel.magiccube.util.CommonUtils
import com.cytavel.magiccube.util.runSafely
import com.cytavel.magiccube.v2.binding2.ModelBinder
import com.cytavel.magiccube.widget.BorderImageView

class ImageWidget(context : Context) : BaseWidgetView<View>(context) {
    override fun createView(): View {
        return this.onCreated()
    }

    /**
     * View tag key that stores the url being loaded. The loaders and TaggedDrawableTarget compare
     * against it to tell whether a callback still belongs to the view's current image.
     */
    val tagKey: Int = R.id.magic_cube__image_widget_tag_id
    protected fun onCreated(): BorderImageView {
        // The cast assumes the view engine returns a BorderImageView. The load paths below also
        // cast view to it.
        return viewEngine.createImageView(context) as BorderImageView
    }

    override fun applyLayoutAndStyle(baseViewModel: BaseViewModel, template: ModelBinder) {
        super.applyLayoutAndStyle(baseViewModel, template)
        // Models other than ImageViewModel get only the base layout and style.
        val imageModel = baseViewModel as? ImageViewModel ?: return
        val src = template.getValue(imageModel.src).string
        // A blank or missing src hides the view but keeps its space (INVISIBLE, not GONE). It also
        // returns before the fit mapping, so the scale type stays as it was.
        if (src.isNullOrBlank()) {
            view.visibility = View.INVISIBLE
            return
        }
        view.visibility = View.VISIBLE
        // adjust defaults to false when the binder yields no boolean.
        val adjustViewBounds = template.getValue(imageModel.adjust).boolean ?: false
        // 请求图片
        if (!src.isNullOrBlank()) {
            // With adjust on, adjustViewBounds stays set, but the scale type chosen here is
            // reassigned by the fit mapping at the end of this method.
            if (adjustViewBounds) {
                (view as BorderImageView).adjustViewBounds = true
                (view as BorderImageView).scaleType = ImageView.ScaleType.FIT_XY
                if (context is Activity) {
                    // Activity已结束时不加载
                    if (!RpxParser.isActivityFinishing(context as Activity)) {
                        if (isPageEnabled()) {
                            // The tag must be set before the loader runs, because the loader
                            // returns at once when the tag differs from the url.
                            view.setTag(tagKey, src)
                            loadImageWithTarget(context, src)
                        } else {
                            // Glide.with(Activity) ties the request to that activity's lifecycle.
                            // This path makes one attempt, with no retry and no tag check.
                            Glide.with(context as Activity)
                                .load(src)
                                .dontAnimate()
                                .into(ActivityDrawableTarget(this, view as BorderImageView))
                        }
                    }
                } else {
                    if (isPageEnabled()) {
                        view.setTag(tagKey, src)
                        loadImageWithTarget(context, src)
                    } else {
                        Glide.with(context)
                            .load(src)
                            .dontAnimate()
                            .into(ContextDrawableTarget(this, view as BorderImageView))
                    }
                }
            } else {
                // getEngine() may be null, in which case a null node is passed. The ratio is
                // applied before the image is requested.
                AspectRatioHelper.applyAspectRatio(getEngine()?.node, src, baseViewModel.layout)
                if (context is Activity) {
                    // Activity已结束时不加载
                    if (!RpxParser.isActivityFinishing(context as Activity)) {
                        if (isPageEnabled()) {
                            view.setTag(tagKey, src)
                            loadImage(context, src)
                        } else {
                            Glide.with(context as Activity)
                                .load(src)
                                .dontAnimate()
                                .into(view as ImageView)
                        }
                    }
                } else {
                    if (isPageEnabled()) {
                        view.setTag(tagKey, src)
                        loadImage(context, src)
                    } else {
                        Glide.with(context)
                            .load(src)
                            .dontAnimate()
                            .into(view as ImageView)
                    }
                }
            }
        }
        // The fit value maps to a scale type after the request starts. An unknown or missing value
        // falls back to FIT_CENTER, the same as aspectFit.
        val fit = template.getValue(imageModel.fit).string
        (view as BorderImageView).scaleType = when (fit) {
            "aspectFit" -> ImageView.ScaleType.FIT_CENTER
            "fill" -> ImageView.ScaleType.FIT_XY
            "cover" -> ImageView.ScaleType.CENTER_CROP
            "contain" -> ImageView.ScaleType.CENTER_INSIDE
            else -> ImageView.ScaleType.FIT_CENTER
        }
    }

    /**
     * 加载图片，失败后最多重试两次
     */
    private fun loadImage(context : Context, url: String?, iteration: Int = 0) {
        // Stops when CommonUtils.isActivityAlive reports false for the context. This also ends
        // retries that arrive after that point.
        if (!CommonUtils.isActivityAlive(context)) {
            return
        }
        // view复用，说明当前视图对应的url已经发生改变，回调的时候防止用老图覆盖新图
        if (view.getTag(tagKey) != url) {
            return
        }
        // 失败超过次数后停止请求
        if (iteration > 2) {
            return
        }
        // iteration counts attempts from 0. Calls with 0, 1 and 2 send requests, and a third
        // failure calls with 3, which stops above, so one url gets at most three requests.
        Glide.with(context).load(url)
            .dontAnimate()
            .listener(object : RequestListener<String, GlideDrawable> {
                override fun onException(
                    e: Exception?,
                    model: String?,
                    target: Target<GlideDrawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    // Each failure starts the next attempt with iteration + 1, wrapped in
                    // runSafely. Returning false still lets Glide pass the failure on to the
                    // target.
                    runSafely {
                        loadImage(context, url, iteration + 1)
                    }
                    return false
                }

                override fun onResourceReady(
                    resource: GlideDrawable?,
                    model: String?,
                    target: Target<GlideDrawable>?,
                    isFromMemoryCache: Boolean,
                    isFirstResource: Boolean
                ): Boolean {
                    // Returning false lets Glide hand the drawable to the ImageView target as
                    // usual.
                    return false
                }
            })
            .into(view as ImageView)
    }

    /**
     * Uses the same retry scheme as loadImage, but the result goes to a TaggedDrawableTarget. That
     * target checks the tag again when the drawable arrives and then calls onAttach.
     */
    private fun loadImageWithTarget(context : Context, url: String?, iteration: Int = 0) {
        if (!CommonUtils.isActivityAlive(context)) {
            return
        }
        // view复用，说明当前视图对应的url已经发生改变，回调的时候防止用老图覆盖新图
        if (view.getTag(tagKey) != url) {
            return
        }
        // 失败超过次数后停止请求
        if (iteration > 2) {
            return
        }
        Glide.with(context).load(url)
            .dontAnimate()
            .listener(object : RequestListener<String, GlideDrawable> {
                override fun onException(
                    e: Exception?,
                    model: String?,
                    target: Target<GlideDrawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    runSafely {
                        loadImageWithTarget(context, url, iteration + 1)
                    }
                    return false
                }

                override fun onResourceReady(
                    resource: GlideDrawable?,
                    model: String?,
                    target: Target<GlideDrawable>?,
                    isFromMemoryCache: Boolean,
                    isFirstResource: Boolean
                ): Boolean {
                    return false
                }
            })
            .into(TaggedDrawableTarget(this, url, view as BorderImageView))
    }
}
