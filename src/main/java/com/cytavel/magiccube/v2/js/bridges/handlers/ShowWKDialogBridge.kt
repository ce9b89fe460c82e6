package com.cytavel.magiccube.v2.js.bridges.handlers

import android.view.Gravity
import com.cytavel.magiccube.loader.DialogParams
import com.cytavel.magiccube.loader.LoaderFactory
import com.cytavel.magiccube.loader.insert.InsertController
import com.cytavel.magiccube.loader.insert.InsertLoadListener
import com.cytavel.magiccube.loader.insert.InsertStateListener
import com.cytavel.magiccube.v2.click.ParamsListener
import com.cytavel.magiccube.v2.js.JsValueConverter
import com.cytavel.magiccube.v2.js.value.JsArgs
import com.cytavel.magiccube.v2.js.value.JsArgs2
import com.cytavel.magiccube.v2.js.value.JsCallParams
import com.cytavel.magiccube.v2.js.value.JsValue

class ShowWKDialogBridge : BaseBridge(), JsBridgeHandler {
    override fun call(main: BridgeParams, callParams: JsCallParams?, args: JsArgs?) {
        if(!isAlive()){
            return
        }
        // 执行动作首先得拿到传进来的 Activity
        val activity = getActivity() ?: return
        // 拿到 config
        val config = getConfig() ?: return
        // 拿到回调参数对象
        val jsObject = args?.get(0) ?: return
        if (jsObject.isEmpty() || jsObject.isInvalid()) {
            return
        }
        // 处理参数。
        val paramsMap = jsObject.getMap("params") ?: HashMap()
        // style is required: it is the dialog's tag, and without it nothing loads.
        val style = paramsMap.get("style") as? String ?: return
        // A non-HashMap data value, such as another Map type, is replaced by an empty map rather
        // than converted.
        val data = paramsMap.get("data") as? HashMap<String, Any?> ?: HashMap()
        val enablePreload = paramsMap.get("enablePreload") as? Boolean ?: false
        // An absent gravity becomes the string "null" and falls to center; "safe-bottom" is
        // treated like "bottom".
        val gravity = when (paramsMap.get("gravity").toString()) {
            "bottom" -> Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            "center" -> Gravity.CENTER
            "top" -> Gravity.TOP or Gravity.CENTER_HORIZONTAL
            "safe-bottom" -> Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            else -> Gravity.CENTER
        }
        // Anything other than "true" (case-insensitive) means false; only a missing key defaults
        // to true.
        val canceledOnTouchOutside = paramsMap["canceledOnTouchOutside"]?.toString()?.toBoolean() ?: true

        // 开始加载Insert卡片
        LoaderFactory.createInsert(activity, object : InsertLoadListener.Adapter() {
            override fun onLoaded(wkInsert: InsertController) {
                super.onLoaded(wkInsert)
                wkInsert.setListener(object : InsertStateListener.Adapter() {
                    override fun onShow() {
                        super.onShow()
                       // Dialog callbacks may come after the card is released; both release and
                       // liveness are checked before calling into JS.
                       if(main.isReleased()){
                           return
                       }
                        if(!isAlive()){
                            return
                        }
                        callback(jsObject, "onShowing", null)
                    }

                    override fun onDismiss(flag: Boolean) {
                        super.onDismiss(flag)
                        if (main.isReleased()){
                            return
                        }
                        if(!isAlive()){
                            return
                        }
                        callback(jsObject, "onDismiss", null)
                    }
                })
                wkInsert.show()
            }

            override fun onLoadError(code: Int, msg: String?) {
                super.onLoadError(code, msg)
            }
        }).load(DialogParams.Builder().withCanceledOnTouchOutside(canceledOnTouchOutside)
            .withGravity(gravity)
            .withExtras(data)
            .withTag(style)
            .withShowOnLoad(enablePreload)
            .withParamsListener(object : ParamsListener.ParamsListenerAdapter() {
                // Params from the dialog are converted to a JS value tied to this card's main id
                // before being sent as onEvent.
                override fun onParams(params: Map<String, Any?>) {
                    super.onParams(params)
                    if(!isAlive()){
                        return
                    }
                    if(main.isReleased()){
                        return
                    }
                    callback(
                        jsObject,
                        "onEvent",
                        JsArgs2(main.getMainId()).add(JsValue(JsValueConverter.toJsValue(params, main.getMainId())))
                    )
                }
            }).build())
    }

    override fun getBridgeName(): String {
        return "showWKDialog"
    }
}
