/*
 * Builds a BitmapDescriptor for a map marker from a MopedMapIConBean and hands it to a callback,
 * choosing the source by icon.type. The resource, asset and byte paths decode on the calling
 * thread and call back before getBitmapDescriptor returns. The Glide and layout-factory paths call
 * back later, from their loaders. Most bitmap paths rescale the image to icon.width and
 * icon.height, but types 4 and 7 skip that step. A caller must therefore handle both immediate and
 * deferred callbacks, and also a null descriptor.
 */
package com.cytavel.fmap.amap.hlmap.common

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.cytavel.fmap.amap.api.utils.MopedMapUtilMarker
import com.cytavel.fmap.amap.hlmap.api.utils.HLFMapUtilMarker
import com.cytavel.fmap.protocol.HBFMapViewListener
import com.cytavel.fmap.protocol.HBMarkerInfoWindowViewFactory
import com.cytavel.fmap.protocol.OnBitmapFormNetworkCallback
import com.cytavel.fmap.protocol.OnMarkViewByBitmapCallback
import com.cytavel.fmap.protocol.map.common.bean.MopedMapIConBean
import com.cytavel.map.maps.model.BitmapDescriptor
import com.cytavel.map.maps.model.BitmapDescriptorFactory

import org.codehaus.jackson.util.ByteArrayBuilder

internal object HLMapIconManager {

    /**
     * 此方法提供BitmapDescriptor和Bitmap判断,因此不需要在使用的时候在强转
     * @param icon 构建bitmapDescrptor的基础
     * @param callback 回调最终构建完成的bitmapDescrptor
     */
    fun getBitmapDescriptor(
        context: Context,
        icon: MopedMapIConBean,
        callback: (BitmapDescriptor?) -> Unit
    ) {

        // icon.type selects the image source. Any value other than 0 to 7 falls through to else,
        // which loads icon.path through Glide exactly as type 2 does.
        when (icon.type) {

            //本地化  ResId
            0 -> {
                // The resource is decoded and scaled, and the descriptor is delivered
                // synchronously. Nothing in this branch catches exceptions, so any failure
                // propagates to the caller instead of producing a null callback.
                val bitmap = BitmapFactory.decodeResource(context.resources, icon.resId)
                val zoomBitmap = HLFMapUtilMarker.zoomBitmap(context, bitmap, icon.width, icon.height)
                val bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(zoomBitmap)
                callback(bitmapDescriptor)
            }

            //本地化  Asset
            1 -> {
                // The path is resolved inside the Flutter asset bundle, so an icon.path of
                // "images/pin.png" opens "flutter_assets/images/pin.png".
                val open = context.assets.open("flutter_assets/${icon.path}")
                val bitmap = BitmapFactory.decodeStream(open)
                val zoomBitmap = HLFMapUtilMarker.zoomBitmap(context, bitmap, icon.width, icon.height)

                val bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(zoomBitmap)
                callback(bitmapDescriptor)
            }

            //网络  NET
            2 -> {

                // DiskCacheStrategy.ALL keeps both the source data and the transformed result on
                // disk. The callback runs from onResourceReady, after this method has already
                // returned.
                Glide.with(context).load(icon.path).asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(
                            resource: Bitmap?,
                            glideAnimation: GlideAnimation<in Bitmap>?
                        ) {

                            // An exception from scaling or from creating the descriptor becomes a
                            // null descriptor instead of escaping into Glide's callback.
                            try {
                                //缩放图片
                                val zoomBitmap = HLFMapUtilMarker.zoomBitmap(context, resource, icon.width, icon.height)
                                val bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(zoomBitmap)
                                callback(bitmapDescriptor)
                            } catch (e: Exception) {
                                callback(null)

                            }


                        }
                    })
            }

            //网络  BYTE
            3 -> {
                // Jackson's ByteArrayBuilder serves here as a growable buffer. Elements of
                // imageByteList are appended in list order, and a null list leaves the buffer
                // empty, so the decode below yields null.
                val inputStream = ByteArrayBuilder()
                icon.imageByteList?.forEach {
                    inputStream.append(it)
                }
                val byteArray = inputStream.toByteArray()
                // decodeByteArray returns null for empty or undecodable bytes, which is reported
                // as a null descriptor.
                val bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size)
                if (bitmap == null) {
                    callback(null)
                    // Returning here ends getBitmapDescriptor, so the callback is invoked exactly
                    // once, with null.
                    return
                }
                val zoomBitmap = HLFMapUtilMarker.zoomBitmap(context, bitmap, icon.width, icon.height)
                val bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(zoomBitmap)
                callback(bitmapDescriptor)
                // Recycled only after the callback returns, because zoomBitmap and the descriptor
                // are built from it, and not when zoomBitmap returned that same bitmap.
                if (zoomBitmap !== bitmap) {
                    bitmap.recycle()
                }
            }

            // Type 4 renders a layout view and builds the descriptor from that view directly, so
            // icon.width and icon.height are not applied.
            4 -> {
                // Types 4 to 7 all require icon.localLayout. When it is null, the branch does
                // nothing and the callback is not invoked at all.
                icon.localLayout?.let {
                    val index: String = it.resId
                    // The layout's resId serves as the string key the factory uses to pick the
                    // view, and paramsJson supplies its data. A null view is reported as a null
                    // descriptor.
                    HBMarkerInfoWindowViewFactory.getMarkView(context, index, it.paramsJson, object : HBFMapViewListener {
                        override fun getViewCallback(view: View?) {
                            if (view != null) {
                                val bitmapDescriptor = BitmapDescriptorFactory.fromView(view)
                                callback(bitmapDescriptor)
                            } else {
                                callback(null)
                            }
                        }
                    }, null)
                }
            }
            //网络 URL
            5 -> {

                // Type 5 asks the factory to fetch a bitmap from icon.path, keyed by the layout's
                // resId, and then scales it like the other bitmap paths.
                icon.localLayout?.let {
                    val index: String = it.resId
                    val path = icon.path
                    HBMarkerInfoWindowViewFactory.getBitmapFormNetwork(
                        context,
                        index,
                        path,
                        object : OnBitmapFormNetworkCallback {
                            override fun bitmapReady(bitmap: Bitmap?) {
                                // Scaling and descriptor failures from the network bitmap are
                                // reported as a null descriptor.
                                try {
                                    //缩放图片
                                    val zoomBitmap = HLFMapUtilMarker.zoomBitmap(context, bitmap, icon.width, icon.height)
                                    val bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(zoomBitmap)
                                    callback(bitmapDescriptor)
                                } catch (e: Exception) {
                                    callback(null)
                                }

                            }
                        }
                    )
                }
            }
            //拿bitmap去生成
            6 -> {

                icon.localLayout?.let {
                    val index: String = it.resId

                    // Type 6 has the factory render the layout with paramsJson into a bitmap. It
                    // scales that bitmap with MopedMapUtilMarker.zoomBitmap rather than the
                    // HLFMapUtilMarker version used by the other branches.
                    com.cytavel.fmap.protocol.HBMarkerInfoWindowViewFactory.getMarkViewByBitmap(
                        context,
                        index,
                        it.paramsJson,
                        object : OnMarkViewByBitmapCallback {
                            override fun bitmapReady(bitmap: Bitmap?) {
                                try {
                                    //缩放图片
                                    val zoomBitmap = MopedMapUtilMarker.zoomBitmap(context, bitmap, icon.width, icon.height)
                                    val bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(zoomBitmap)
                                    callback(bitmapDescriptor)
                                } catch (e: Exception) {
                                    callback(null)
                                }
                            }
                        }
                    )
                }
            }
            //拿bitmap去生成，不做缩放
            7 -> {

                icon.localLayout?.let {
                    val index: String = it.resId

                    com.cytavel.fmap.protocol.HBMarkerInfoWindowViewFactory.getMarkViewByBitmap(
                        context,
                        index,
                        it.paramsJson,

                        object : OnMarkViewByBitmapCallback {
                            override fun bitmapReady(bitmap: Bitmap?) {
                                try {
                                    // Type 7 uses the factory's bitmap at its rendered size and
                                    // ignores icon.width and icon.height, while any exception
                                    // still yields a null descriptor.
                                    val bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap)
                                    callback(bitmapDescriptor)
                                } catch (e: Exception) {
                                    callback(null)
                                }
                            }
                        }
                    )
                }
            }
            //其他类型按网络图片加载
            else -> {
                // The fallback repeats type 2: a Glide load from icon.path with full disk caching,
                // then scaling, with a null descriptor reported on any exception.
                Glide.with(context).load(icon.path).asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(
                        resource: Bitmap?,
                        glideAnimation: GlideAnimation<in Bitmap>?
                    ) {
                        try {
                            //缩放图片
                            val zoomBitmap = HLFMapUtilMarker.zoomBitmap(context, resource, icon.width, icon.height)
                            val bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(zoomBitmap)
                            callback(bitmapDescriptor)
                        } catch (e: Exception) {
                            callback(null)
                        }
                    }
                })
            }
        }
    }
}
