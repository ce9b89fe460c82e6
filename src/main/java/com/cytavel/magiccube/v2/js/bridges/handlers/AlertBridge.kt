/*
 * Turns an "alert" call into a DialogModel, attaches a listener that holds the call's arguments
 * and object, and posts the dialog display through the style controller's sessionState. When a
 * button is clicked, the listener posts back onto the args and invokes "onClickButton" with the
 * button index, unless the bridge params have been released by then.
 */
package com.cytavel.magiccube.v2.js.bridges.handlers

import com.cytavel.magiccube.v2.click.dialog.DialogModel
import com.cytavel.magiccube.v2.js.model.JsArgs
import com.cytavel.magiccube.v2.js.model.JsCallParams
import org.json.JSONArray

/**
 * "alert": shows a dialog built from the first JS argument and reports
 * the clicked button index back through "onClickButton".
 * */
class AlertBridge : BaseBridge(), BridgeBase {

    override fun getBridgeName(): String = "alert"

    override fun call(main: BridgeParams, target: JsCallParams?, args: JsArgs?) {

        // Missing, empty or released arguments end the call with no dialog.
        if (args == null || args.isEmpty() || args.isReleased()) return

        val jsObject = args.getObject(0)
        if (null == jsObject || jsObject.isInvalid()) return

        val alertDescriptor = DialogModel.parse(jsObject)
        alertDescriptor.buttonListener = AlertButtonCallback(args, main, jsObject)
        val context = styleController()?.sessionState

        context?.post { showAlert(alertDescriptor) }
    }

    private fun showAlert(alertDescriptor: DialogModel) {
        // Attachment is checked again here because the bridge may detach between the call and the
        // posted block.
        if (!this.isAttached()) return
        this.renderConfig()?.loadingView?.showDialog(alertDescriptor)
    }

    private class AlertButtonCallback(
            private val jsArgs: JsArgs,
            private val main: BridgeParams,
            private val jsObject: JsCallParams) : DialogModel.ButtonClickListener {

        override fun onButtonClick(index: Int, buttonDesc: DialogModel.DialogButton) {

            // Script receives one argument, the index, so clicking the second button passes [1].
            val params = JSONArray()
            params.put(index)

            jsArgs.post { notifyClick(main, jsObject, params) }
        }

        private fun notifyClick(main: BridgeParams, jsObj: JsCallParams, params: JSONArray) {
            // The callback is skipped once the JS side has been released.
            if (main.isReleased) return
            jsObj.invokeCallback("onClickButton", JsArgs(main.quickJs, params, null))
        }
    }
}
