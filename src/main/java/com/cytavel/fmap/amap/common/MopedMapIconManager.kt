/*
 * Turns a MopedMapIConBean into an AMap BitmapDescriptor, picking the source by the bean's type
 * code: drawable resources, Flutter assets, raw byte lists, Glide network loads or layouts
 * rendered through HBMarkerInfoWindowViewFactory. Results reach the caller only through the
 * callback. The resource, asset and byte branches call it before getBitmapDescriptor returns,
 * while Glide branches call it later from their targets and layout branches from the factory's
 * listeners. Most branches first scale the bitmap to the bean's width and height with
 * MopedMapUtilMarker.zoomBitmap.
 */
package com.cytavel.fmap.amap.common

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View

import com.amap.api.maps.model.BitmapDescriptor
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.cytavel.fmap.amap.api.utils.MopedMapUtilMarker
import com.cytavel.fmap.protocol.HBFMapViewListener
import com.cytavel.fmap.protocol.HBMarkerInfoWindowViewFactory
import com.cytavel.fmap.protocol.OnBitmapFormNetworkCallback
import com.cytavel.fmap.protocol.OnMarkViewByBitmapCallback
import com.cytavel.fmap.protocol.map.common.bean.MopedMapIConBean

import org.codehaus.jackson.util.ByteArrayBuilder

object MopedMapIconManager {

    /**
     * 图片类型
     */
    //type = 0；本地图片
    //type = 1；本地图片（flutter assets）
    //type = 2；网络图片
    //type = 3；二进制流
    //type = 4；本地layout资源id
    //type = 5；网络图片有rate，layoutid
    //type = 6；本地layout资源id 有rate
    //type = 7；本地layout资源id 无rate

    fun getBitmapDescriptor(
        context: Context,
        icon: MopedMapIConBean,
        callback: (BitmapDescriptor?) -> Unit
    ) {
        // Codes 0 to 7 pick a source as listed above. Any other code takes the same Glide network
        // path as type 2.
        when (icon.type) {
            // Type 0 decodes the drawable resId and delivers the scaled result synchronously.
            0 ->
                callback.invoke(
                    BitmapDescriptorFactory.fromBitmap(
                        MopedMapUtilMarker.zoomBitmap(
                            context,
                            BitmapFactory.decodeResource(context.resources, icon.resId),
                            icon.width,
                            icon.height
                        )
                    )
                )
            1 -> {
                // Type 1 reads path relative to the APK's flutter_assets folder. A missing asset
                // makes open throw, so the callback is not reached.
                val inputStream = context.assets.open("flutter_assets/${icon.path}")
                callback.invoke(
                    BitmapDescriptorFactory.fromBitmap(
                        MopedMapUtilMarker.zoomBitmap(
                            context,
                            BitmapFactory.decodeStream(inputStream),
                            icon.width,
                            icon.height
                        )
                    )
                )
            }
            2 -> {
                // DiskCacheStrategy.ALL keeps both the downloaded source and the transformed
                // result in Glide's disk cache, so a repeated path can skip the network.
                val glide = Glide.with(context).load(icon.path).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL)
                // Only a successful Glide load reaches onResourceReady. An exception while scaling
                // or wrapping is reported as a null descriptor.
                glide.into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: GlideAnimation<in Bitmap>?
                    ) {
                        try {
                            val bitmapDownload = BitmapDescriptorFactory.fromBitmap(
                                MopedMapUtilMarker.zoomBitmap(
                                    context,
                                    resource,
                                    icon.width,
                                    icon.height
                                )
                            )
                            callback.invoke(bitmapDownload)
                        } catch (e: Exception) {
                            callback.invoke(null)
                        }
                    }
                })
            }
            3 -> {
                // The byte list is copied one element at a time into a Jackson ByteArrayBuilder. A
                // null list leaves it empty.
                val out = ByteArrayBuilder()
                icon.imageByteList?.let {
                    for (b in it) {
                        out.append(b)
                    }
                }
                val byteArray = out.toByteArray()
                val bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size)
                // An empty or undecodable array decodes to null. For example, a null imageByteList
                // gives a zero-length array and therefore a null callback result.
                if (bitmap == null) {
                    callback.invoke(null)
                    return
                }
                val scaled = MopedMapUtilMarker.zoomBitmap(
                    context,
                    bitmap,
                    icon.width,
                    icon.height
                )
                // The callback runs before the recycle check below, so the descriptor is built
                // while bitmap is still valid.
                callback.invoke(
                    BitmapDescriptorFactory.fromBitmap(
                        scaled
                    )
                )
                // The decoded bitmap is recycled right after the descriptor is built, unless the
                // scaled result is that same bitmap and the descriptor still refers to it.
                if (scaled !== bitmap) {
                    bitmap.recycle()
                }
            }
            4 -> {
                // Types 4 to 7 need localLayout. Without it the method returns and the callback is
                // never called, and a null resId throws NullPointerException.
                val localLayoutBean = icon.localLayout ?: return
                val resId = localLayoutBean.resId!!
                // paramsJson is handed to the factory unchanged together with resId.
                val params = localLayoutBean.paramsJson
                HBMarkerInfoWindowViewFactory.getMarkView(
                    context,
                    resId,
                    params,
                    object : HBFMapViewListener {
                        override fun getViewCallback(view: View?) {
                            // A null view from the factory becomes a null descriptor. Otherwise
                            // the view is wrapped with fromView, without any zoomBitmap scaling.
                            if (view != null) {
                                val bitmap =
                                    BitmapDescriptorFactory.fromView(view)
                                callback.invoke(bitmap)
                            } else {
                                callback.invoke(null)
                            }
                        }
                    },
                    null
                )
            }
            5 -> {
                val localLayoutBean = icon.localLayout ?: return
                val resId = localLayoutBean.resId!!
                // Type 5 also requires a non-null path, which is passed with resId to
                // getBitmapFormNetwork. The bitmap it reports is scaled to width and height, and
                // any exception becomes null.
                val path = icon.path!!
                HBMarkerInfoWindowViewFactory.getBitmapFormNetwork(
                    context,
                    resId,
                    path,
                    object : OnBitmapFormNetworkCallback {
                        override fun bitmapReady(bitmap: Bitmap?) {
                            try {
                                val bitmapDownload = BitmapDescriptorFactory.fromBitmap(
                                    MopedMapUtilMarker.zoomBitmap(
                                        context,
                                        bitmap,
                                        icon.width,
                                        icon.height
                                    )
                                )
                                callback.invoke(bitmapDownload)
                            } catch (e: Exception) {
                                callback.invoke(null)
                            }
                        }
                    })
            }
            6 -> {
                val localLayoutBean = icon.localLayout ?: return
                val resId = localLayoutBean.resId!!
                val params = localLayoutBean.paramsJson
                // Type 6 scales the layout bitmap reported by getMarkViewByBitmap to width and
                // height, unlike type 7.
                HBMarkerInfoWindowViewFactory.getMarkViewByBitmap(
                    context,
                    resId,
                    params,
                    object : OnMarkViewByBitmapCallback {
                        // Any exception from scaling or wrapping is reported as null, so the
                        // caller still hears back once the factory responds.
                        override fun bitmapReady(bitmap: Bitmap?) {
                            try {
                                val bitmapDownload = BitmapDescriptorFactory.fromBitmap(
                                    MopedMapUtilMarker.zoomBitmap(
                                        context,
                                        bitmap,
                                        icon.width,
                                        icon.height
                                    )
                                )
                                callback.invoke(bitmapDownload)
                            } catch (e: Exception) {
                                callback.invoke(null)
                            }
                        }
                    }
                )
            }
            7 -> {
                val localLayoutBean = icon.localLayout ?: return
                val resId = localLayoutBean.resId!!
                val params = localLayoutBean.paramsJson
                HBMarkerInfoWindowViewFactory.getMarkViewByBitmap(
                    context,
                    resId,
                    params,
                    object : OnMarkViewByBitmapCallback {
                        override fun bitmapReady(bitmap: Bitmap?) {
                            try {
                                // There is no zoomBitmap call here, so the descriptor keeps the
                                // bitmap's own size. Exceptions still become a null result.
                                val bitmapDownload = BitmapDescriptorFactory.fromBitmap(
                                    bitmap
                                )
                                callback.invoke(bitmapDownload)
                            } catch (e: Exception) {
                                callback.invoke(null)
                            }
                        }
                    }
                )
            }
            else -> {
                // Unknown type codes fall back to loading path with Glide, exactly as type 2 does,
                // including the full disk cache strategy.
                val glide = Glide.with(context).load(icon.path).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL)
                glide.into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: GlideAnimation<in Bitmap>?
                    ) {
                        try {
                            val bitmapDownload = BitmapDescriptorFactory.fromBitmap(
                                MopedMapUtilMarker.zoomBitmap(
                                    context,
                                    resource,
                                    icon.width,
                                    icon.height
                                )
                            )
                            callback.invoke(bitmapDownload)
                        } catch (e: Exception) {
                            callback.invoke(null)
                        }
                    }
                })
            }
        }
    }
}
