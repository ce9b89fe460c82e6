/*
 * Builds the full list of bridges a script context gets. It starts with a fixed set of eagerly
 * constructed bridges, then adds one LazyBridge for each name in the first class map and one
 * LazyCardBridge for each name in the second. The class maps are built once on first use and
 * shared by every call, while each wrapper instantiates its handler class only when that handler
 * is first needed. createCardBridges returns a new map of method handlers on every call, which
 * MethodBridge uses for "callMethod" requests that have no "classMap".
 */
package com.cytavel.magiccube.v2.js.bridges.handlers

object BridgeRegistry {

    /**
     * Maps script-visible names to handler classes. The key becomes the LazyBridge's name, so it
     * must match the name the script calls.
     */
    private val bridgeClassesLazy: Lazy<HashMap<String, Class<out BridgeHandler>>> = lazy {
        HashMap<String, Class<out BridgeHandler>>().apply {
            put("copyText", CopyTextBridge::class.java)
            put("getDatePickerSelectOption", GetDatePickerSelectOptionBridge::class.java)
            put("focus", FocusBridge::class.java)
            put("unFocus", UnFocusBridge::class.java)
            put("getNodeAttrById", GetNodeAttrByIdBridge::class.java)
            put("callComponent", ComponentBridge::class.java)
            put("callNativePro", CallNativeProBridge::class.java)
            put("payAndSign", PayAndSignBridge::class.java)
            put("callMethod", MethodBridge::class.java)
        }
    }

    private fun getBridgeClasses(): HashMap<String, Class<out BridgeHandler>> =
        bridgeClassesLazy.value

    /**
     * Handlers listed here are wrapped in LazyCardBridge, whose execute returns a value to the
     * caller.
     */
    private val cardBridgeClassesLazy: Lazy<HashMap<String, Class<out ExtendedBridgeHandler>>> =
        lazy {
            HashMap<String, Class<out ExtendedBridgeHandler>>().apply {
                put("getResString", GetResStringBridge::class.java)
                put("getResImage", GetResImageBridge::class.java)
            }
        }

    private fun getCardBridgeClasses(): HashMap<String, Class<out ExtendedBridgeHandler>> =
        cardBridgeClassesLazy.value

    /**
     * Returns a new list holding new bridge instances on each call.
     */
    fun createBridges(): List<BridgeBase> {
        val list = ArrayList<BridgeBase>()
        list.add(AjaxBridge())
        list.add(HideLoadingBridge())
        list.add(ShowLoadingBridge())
        list.add(SetStateBridge())
        list.add(CallNativeBridge())
        list.add(AlertBridge())
        list.add(PaymentBridge())
        list.add(ShareBridge())
        list.add(SetTimeoutBridge())
        list.add(ShowWKDialogBridge())
        list.add(DismissBridge())
        list.add(CloseAndRouterBridge())

        // Bridges whose handler is created lazily from its class
        getBridgeClasses().forEach { (key, clz) ->
            list.add(LazyBridge(key, clz))
        }

        // Lazily created bridges that return a result to the caller
        getCardBridgeClasses().forEach { (key, value) ->
            list.add(LazyCardBridge(key, value))
        }
        return list
    }

    /**
     * Each call builds fresh handler instances, and entries are looked up by the "name" field of a
     * callMethod request.
     */
    fun createCardBridges(): Map<String, com.cytavel.magiccube.v2.method.BridgeHandler> {
        return HashMap<String, com.cytavel.magiccube.v2.method.BridgeHandler>().apply {
            put("getABTestResult", GetAbTestResultBridge())
            put("getABTestCacheResult", GetAbTestCacheResultBridge())
            put("playLottie", PlayLottieBridge())
            put("startPropertyAnimator", PropertyAnimatorBridge())
            put("startKeyframeAnimator", KeyframeAnimatorBridge())
            put("removeAllAnimation", RemoveAllAnimationBridge())
            put("removeAnimationByKey", RemoveAnimationByKeyBridge())
        }
    }
}
