/*
 * Wraps ImageLoader's blocking loads in RxJava Observables. Each method emits this object, moves
 * the subscription onto the io scheduler and maps the item to the loaded result. Because there is
 * no observeOn, the result arrives on an io thread, so callers must switch threads before touching
 * views.
 */
package com.cytavel.imageloader

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.bumptech.glideMock.load.resource.gif.GifDrawable
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

object RxImageLoader {
    /**
     * 加载一个Drawable
     * @param strategy
     * @param context
     * @return
     */
    @JvmStatic
    fun loadDrawable(strategy: ImageRequest, context: Context): Observable<Drawable?> {
        // Nothing loads until something subscribes, and each subscription runs the load again.
        return Observable.just(this)
                .subscribeOn(Schedulers.io())
                .map { ImageLoader.loadDrawableSync(strategy, context) }
    }

    /**
     * 加载一个Bitmap
     * @param strategy
     * @param context
     * @return
     */
    @JvmStatic
    fun loadBitmap(strategy: ImageRequest, context: Context): Observable<Bitmap?> {
        return Observable.just(this)
                .subscribeOn(Schedulers.io())
                .map { ImageLoader.loadBitmapSync(strategy, context) }
    }

    /**
     * 加载一个GifDrawable
     * @param strategy
     * @param context
     * @return
     */
    @JvmStatic
    fun loadGif(strategy: ImageRequest, context: Context): Observable<GifDrawable?> {
        return Observable.just(this)
                .subscribeOn(Schedulers.io())
                .map { ImageLoader.loadGifSync(strategy, context) }
    }
}
