/*
 * Serves the script's showWKDialog call by loading an insert dialog through LoaderFactory,
 * configured from the "params" map of the first argument. Once the dialog loads, it gets a state
 * listener and is shown. Its show and dismiss events, and any params it emits, go back to the
 * script as "onShowing", "onDismiss" and "onEvent" callbacks. Each callback is dropped if the
 * bridge params are released or the card is detached.
 */
package com.cytavel.magiccube.v2.js.bridges.handlers

import android.view.Gravity
import com.cytavel.magiccube.loader.DialogParams
import com.cytavel.magiccube.loader.LoaderFactory
import com.cytavel.magiccube.loader.insert.InsertController
import com.cytavel.magiccube.loader.insert.InsertLoadListener
import com.cytavel.magiccube.loader.insert.InsertStateListener
import com.cytavel.magiccube.v2.click.ParamsListener
import com.cytavel.magiccube.v2.js.JsValueConverter
import com.cytavel.magiccube.v2.js.model.JsArgs
import com.cytavel.magiccube.v2.js.model.JsCallParams

class ShowWKDialogBridge : BaseBridge(), BridgeBase {
    override fun call(main: BridgeParams, callParams: JsCallParams?, args: JsArgs?) {
        if(!isAttached()){
            return
        }
        // 执行动作首先得拿到传进来的 Activity
        val activity = getActivity() ?: return
        // 拿到 config
        val config = renderConfig() ?: return
        // 拿到回调参数对象
        val jsObject = args?.getObject(0) ?: return
        if (jsObject.isEmpty() || jsObject.isInvalid()) {
            return
        }
        // 处理参数。
        val paramsMap = jsObject.getMap("params") ?: HashMap()
        // A missing or non-string style ends the call before anything loads; the style is passed
        // on as the dialog's tag.
        val style = paramsMap.get("style") as? String ?: return
        // A data value that is not a HashMap is treated as an empty map.
        val data = paramsMap.get("data") as? HashMap<String, Any?> ?: HashMap()
        val enablePreload = paramsMap.get("enablePreload") as? Boolean ?: false
        // A missing gravity turns into the string "null" and, like any unknown value, falls to
        // CENTER; "safe-bottom" maps the same as "bottom".
        val gravity = when (paramsMap.get("gravity").toString()) {
            "bottom" -> Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            "center" -> Gravity.CENTER
            "top" -> Gravity.TOP or Gravity.CENTER_HORIZONTAL
            "safe-bottom" -> Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            else -> Gravity.CENTER
        }
        // Only "true", in any letter case, gives true; a missing key defaults to true, and any
        // other string such as "yes" gives false.
        val canceledOnTouchOutside = paramsMap["canceledOnTouchOutside"]?.toString()?.toBoolean() ?: true

        // 开始加载Insert卡片
        LoaderFactory.createInsert(activity, object : InsertLoadListener.Adapter() {
            override fun onLoaded(wkInsert: InsertController) {
                super.onLoaded(wkInsert)
                wkInsert.setListener(object : InsertStateListener.Adapter() {
                    override fun onShow() {
                        super.onShow()
                       if(main.isReleased){
                           return
                       }
                        if(!isAttached()){
                            return
                        }
                        invokeCallback(jsObject, "onShowing", null)
                    }

                    override fun onDismiss(flag: Boolean) {
                        super.onDismiss(flag)
                        if (main.isReleased){
                            return
                        }
                        if(!isAttached()){
                            return
                        }
                        invokeCallback(jsObject, "onDismiss", null)
                    }
                })
                wkInsert.show()
            }

            // A load error only reaches the adapter's default handling; the script gets no
            // callback for it.
            override fun onLoadError(code: Int, msg: String?) {
                super.onLoadError(code, msg)
            }
        }).load(DialogParams.Builder().withCanceledOnTouchOutside(canceledOnTouchOutside)
            .withGravity(gravity)
            .withExtras(HashMap(data.filterValues { it != null }.mapValues { it.value!! }))
            .withTag(style)
            .withShowOnLoad(enablePreload)
            .withParamsListener(object : ParamsListener.ParamsListenerAdapter() {
                override fun onParams(params: Map<String, Any?>) {
                    super.onParams(params)
                    if(!isAttached()){
                        return
                    }
                    if(main.isReleased){
                        return
                    }
                    invokeCallback(
                        jsObject,
                        "onEvent",
                        JsArgs(main.quickJs).add(params)
                    )
                }
            }).build())
    }

    override fun getBridgeName(): String {
        return "showWKDialog"
    }
}
