/*
 * A TextureView that sizes itself through a SizeMeasurer fed with video size, sample aspect,
 * rotation and aspect mode, and that reports its texture lifecycle to a VideoSurfaceCallback. Each
 * texture event wraps the texture in a new TextureRenderHolder: availability maps to
 * onSizeChanged, a size change to onLayoutChanged and destruction to onAttached. In take-over mode
 * the destroyed SurfaceTexture is kept in ownSurfaceTexture rather than released, so a later
 * attachPlayer can put it back on the view or wrap it in a new Surface. release frees the kept
 * texture and the current Surface and stops further callbacks.
 */
package com.cytavel.ads.widget.video

import android.content.Context
import android.graphics.SurfaceTexture
import android.os.Build
import android.util.AttributeSet
import android.view.Surface
import android.view.TextureView
import android.view.View
import java.lang.ref.WeakReference

class RenderTextureView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : TextureView(context, attrs, defStyleAttr) {

    /**
     * Set only when a texture is destroyed in take-over mode; from then on release is what frees
     * it.
     */
    var ownSurfaceTexture: SurfaceTexture? = null
        private set
    private var takeOverSurfaceTexture: Boolean = false

    private val sizeMeasurer = SizeMeasurer()

    /**
     * Surface last given to a player; attachPlayer replaces it, and it is released by release or
     * before a new one is made from the kept texture.
     */
    var surface: Surface? = null
    private var released = false
    private var renderCallback: VideoSurfaceCallback? = null

    init {
        setSurfaceTextureListener(SurfaceTextureListenerImpl())
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        sizeMeasurer.measure(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(sizeMeasurer.measuredWidth(), sizeMeasurer.measuredHeight())
    }

    fun setSampleAspect(num: Int, den: Int) {
        // Non-positive values are ignored; for example, 0 and 0 leave the earlier sample aspect in
        // place.
        if (num > 0 && den > 0) {
            sizeMeasurer.setSampleAspect(num, den)
            requestLayout()
        }
    }

    fun setVideoRotation(degree: Int) {
        sizeMeasurer.setRotation(degree)
        // Besides feeding the measurer, this rotates the view itself by the same number of
        // degrees.
        rotation = degree.toFloat()
    }

    fun setAspectRatio(aspectRatio: AspectRatio) {
        sizeMeasurer.setAspectRatio(aspectRatio)
        requestLayout()
    }

    fun setVideoSize(width: Int, height: Int) {
        sizeMeasurer.setVideoSize(width, height)
        requestLayout()
    }

    fun getRenderView(): View {
        return this
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // On KitKat and older, the texture and surface are freed as soon as the view is detached.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            this.release()
        }
    }

    fun release() {
        ownSurfaceTexture?.release()
        ownSurfaceTexture = null

        surface?.release()
        surface = null

        // Removing the listener stops any further texture events from reaching the render
        // callback.
        surfaceTextureListener = null
        released = true
    }


    fun isReleased(): Boolean {
        return released
    }

    fun isTakeOverSurfaceTexture(): Boolean {
        return takeOverSurfaceTexture
    }

    fun setTakeOverSurfaceTexture(takeOverSurfaceTexture: Boolean) {
        this.takeOverSurfaceTexture = takeOverSurfaceTexture
    }

    fun setRenderCallback(renderCallback: VideoSurfaceCallback) {
        this.renderCallback = renderCallback
    }

    internal inner class SurfaceTextureListenerImpl : SurfaceTextureListener {
        override fun onSurfaceTextureAvailable(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
            renderCallback?.onSizeChanged(TextureRenderHolder(this@RenderTextureView, surfaceTexture), width, height)
        }

        override fun onSurfaceTextureSizeChanged(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
            renderCallback?.onLayoutChanged(TextureRenderHolder(this@RenderTextureView, surfaceTexture), 0, width, height)
        }

        override fun onSurfaceTextureDestroyed(surfaceTexture: SurfaceTexture): Boolean {
            renderCallback?.onAttached(TextureRenderHolder(this@RenderTextureView, surfaceTexture))
            // keep the texture when taking it over, so it is not released here
            if (takeOverSurfaceTexture) {
                ownSurfaceTexture = surfaceTexture
            }
            // Returning true lets TextureView release the texture itself; that happens only above
            // KitKat and only when the texture was not taken over.
            return Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT && !takeOverSurfaceTexture
        }

        override fun onSurfaceTextureUpdated(surfaceTexture: SurfaceTexture) {}
    }

    class TextureRenderHolder(textureView: RenderTextureView, surfaceTexture: SurfaceTexture) : PlayerAttachable {
        private val textureViewRef: WeakReference<RenderTextureView> = WeakReference(textureView)
        /**
         * A Surface is made from the texture as soon as the holder is built; it is held weakly, so
         * attachPlayer sets nothing if it has been collected.
         */
        private val surfaceRef: WeakReference<Surface> = WeakReference(Surface(surfaceTexture))
        val textureView: RenderTextureView?
            get() = textureViewRef.get()

        // Hands the player a surface: from the kept SurfaceTexture when taken over, else from this holder.
        override fun attachPlayer(player: VideoPlayer?) {
            val renderView = textureView
            if (player == null || renderView == null) {
                return
            }
            val ownedSurfaceTexture = renderView.ownSurfaceTexture
            val sharedSurfaceTexture = renderView.surfaceTexture
            // When the view shows a different texture it is given the kept one back; otherwise
            // a new Surface wraps the kept texture and the previous one is
            // released first.
            val shouldRecreateAfterRelease = ownedSurfaceTexture != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && ownedSurfaceTexture.isReleased
            if (renderView.isTakeOverSurfaceTexture() && ownedSurfaceTexture != null && !shouldRecreateAfterRelease && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                if (ownedSurfaceTexture != sharedSurfaceTexture) {
                    renderView.setSurfaceTexture(ownedSurfaceTexture)
                } else {
                    renderView.surface?.release()
                    val surface = Surface(ownedSurfaceTexture)
                    player.setSurface(surface)
                    renderView.surface = surface
                }
            } else {
                surfaceRef.get()?.let { surface ->
                    player.setSurface(surface)
                    renderView.surface = surface
                }
            }
        }
    }
}
