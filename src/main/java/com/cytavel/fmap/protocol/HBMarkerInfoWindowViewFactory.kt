/*
 * Looks up custom marker and info-window providers by resource id and forwards each request to the
 * matching provider. The registry is filled once, on first use of the object, from every
 * HBIInfoWindowView found by ServiceLoader. Providers with an empty id are skipped, and a
 * duplicate id makes initialisation throw.
 */
package com.cytavel.fmap.protocol

import android.content.Context
import android.text.TextUtils
import android.view.View
import java.util.LinkedHashMap
import java.util.ServiceLoader

object HBMarkerInfoWindowViewFactory {

    private val infoWindowViewList:MutableMap<String,HBIInfoWindowView> = LinkedHashMap()

    init {
        val loader = ServiceLoader.load(HBIInfoWindowView::class.java,HBIInfoWindowView::class.java.classLoader)
        for (item in loader) {
            if (!TextUtils.isEmpty(item.getResId())){
                if(infoWindowViewList.containsKey(item.getResId())){
                    // An exception in the object's init fails its first use, so two providers
                    // sharing an id break every factory call.
                    throw  RuntimeException("[FMap-Extend]:: ResId已经存在，请勿重复注册")
                }else{
                    infoWindowViewList[item.getResId()] = item
                }
            }
        }
    }
    @JvmStatic
    fun getMarkView(
        context : Context ,
        resId : String,
        paramsJson: Map<String?, Any?>?,
        listener : HBFMapViewListener,
        actionCallback: HBFMapActionListener?
    ) {
        if (TextUtils.isEmpty(resId)){
            listener.getViewCallback(null)
            return
        }
        if (infoWindowViewList.containsKey(resId)){
            val view = infoWindowViewList[resId]
            // getMarkView returns Unit, so the elvis branch runs only if the lookup gave null;
            // when a provider is found, calling the listener is left to it.
            view?.getMarkView(context, paramsJson,listener,actionCallback)?: run {
                listener.getViewCallback(null)
            }
            return
        }
        listener.getViewCallback(null)
    }

    @JvmStatic
    fun getInfoWindowView(
        context : Context ,
        resId : String,
        paramsJson: Map<String?, Any?>?,
        actionCallback: HBFMapActionListener
    ): View? {
        if (TextUtils.isEmpty(resId)){
            return null
        }
        if (infoWindowViewList.containsKey(resId)){
            val view = infoWindowViewList[resId]
            view?.let {
               return it.getInfoWindowView(context,paramsJson,actionCallback)
            }
        }
        return null
    }

    @JvmStatic
    fun getBitmapFormNetwork(
        context : Context ,
        resId : String,
        imgPath : String,
        callback: OnBitmapFormNetworkCallback
    ) {
        // There is no empty-id check here, but empty ids are never registered, so an empty or
        // unknown id does nothing and the callback is never called.
        if (infoWindowViewList.containsKey(resId)){
            val view = infoWindowViewList[resId]
            view?.getBitmapFormNetwork(context, imgPath,callback)
        }
    }

    @JvmStatic
    fun getMarkViewByBitmap(
        context : Context ,
        resId : String,
        paramsJson: Map<String?, Any?>?,
        callback: OnMarkViewByBitmapCallback
    ) {
        if (infoWindowViewList.containsKey(resId)){
            val view = infoWindowViewList[resId]
            view?.getMarkViewByBitmap(context,paramsJson, callback)
        }
    }
}
