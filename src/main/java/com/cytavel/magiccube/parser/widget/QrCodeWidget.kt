/*
 * Shows a QR code bitmap for a QRCodeModel in a BorderImageView. Binding copies the model's size
 * into both layout width and height. After the base layout and style are applied, the content and
 * logo are resolved through the ModelBinder. Without a logo, the image loader returns the bitmap
 * directly. With a logo, Glide loads it asynchronously and its callback passes the url, node
 * height and logo bitmap to the loader.
 */
package com.cytavel.magiccube.parser.widget

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import com.cytavel.magiccube.model.contractmodel.BaseViewModel
import com.cytavel.magiccube.model.contractmodel.QRCodeModel
import com.cytavel.magiccube.v2.binding2.ModelBinder
import com.cytavel.magiccube.v2.config.CubeManager
import com.cytavel.magiccube.widget.BorderImageView

class QrCodeWidget(context: Context) : BaseWidgetView<View>(context) {
    public override fun createView(): View {
        return applyProgress() as View
    }

    protected fun applyProgress(): BorderImageView? {
        return viewEngine.createImageView(context) as BorderImageView?
    }


    override fun bindModel(baseViewModel: BaseViewModel, template: ModelBinder) {
        // Non-QR models skip the whole binding, including super.bindModel.
        val qrModle = baseViewModel as? QRCodeModel ?: return
        // Width and height are set before super.bindModel so the base binding lays the node out at
        // the model's size on both sides.
        baseViewModel.layout?.height = qrModle.size
        baseViewModel.layout?.width = qrModle.size
        super.bindModel(baseViewModel, template)
    }

    override fun applyLayoutAndStyle(baseViewModel: BaseViewModel, template: ModelBinder) {
        super.applyLayoutAndStyle(baseViewModel, template)

        val qrModel = baseViewModel as? QRCodeModel ?: return
        val url = template.getValue(qrModel.content).string
        val logo = template.getValue(qrModel.logo).string
        // Nothing is drawn when the content resolves to null or blank.
        if (url.isNullOrBlank()) {
            return
        }

        if (logo.isNullOrBlank()) {
            // QR code size is the laid-out node size, truncated to whole pixels
            val height = getEngine()?.node?.height?.value?.takeUnless { it.isNaN() }?.toInt() ?: 0
            var qrBitmap: Bitmap? = null
            // An unmeasured node (NaN) or a zero height gives 0, and then no bitmap is requested.
            if (height > 0) {
                qrBitmap = CubeManager.getImageLoader()?.loadImage(url, height)
            }
            qrBitmap?.takeIf { !it.isRecycled }?.also { (view as BorderImageView).setImageBitmap(it) }
            return
        }

        // load the logo first, then build the QR code around it
        val target = object : com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap?, glideAnimation: com.bumptech.glide.request.animation.GlideAnimation<in Bitmap>?) {
                // The height is read again when the logo arrives, with the same NaN-to-zero rule.
                val height = getEngine()?.node?.height?.value?.takeUnless { it.isNaN() }?.toInt() ?: 0
                if (height > 0 && resource != null && !resource.isRecycled) {
                    var bitmap = CubeManager.getImageLoader()?.loadImageWithPlaceholder(url, height, resource)
                    bitmap?.takeIf { !it.isRecycled }?.also { (view as BorderImageView).setImageBitmap(it) }
                }

            }

        }
        com.bumptech.glide.Glide.with(context)
                .load(logo)
                .asBitmap()
                .into(target)
    }


}
