/*
 * Holds dialog settings parsed from JsCallParams, together with its buttons and a click listener.
 * Parsing fills the title, texts and flags, with defaults for absent keys, and returns a default
 * model when the params are invalid.
 */
package com.cytavel.magiccube.v2.click.dialog

import com.cytavel.magiccube.v2.js.model.JsCallParams

class DialogModel {

    var buttons: List<DialogButton>? = null

    var title: String = ""

    var content: String = ""

    var btnOrientation: String = ""

    /**
     * Stays null on a model that was not filled by parse or was built from invalid params; parse
     * sets false when the key is absent.
     */
    var showClose: Boolean? = null

    var contentGravityCenter: Boolean? = null

    var buttonListener: ButtonClickListener? = null

    open class DialogButton {

        var text = ""
        var type = ""

        companion object DialogButtonParser {
            fun parse(jsObject: JsCallParams): DialogButton {
                val item = DialogButton()
                // Invalid params give a button with empty text and empty type.
                if (jsObject.isInvalid()) return item
                item.text = jsObject.getString("text") ?: ""
                item.type = jsObject.getString("type") ?: ""
                return item
            }
        }
    }

    companion object DialogParser {
        fun parse(jsObject: JsCallParams): DialogModel {
            val item = DialogModel()
            if (jsObject.isInvalid()) return item
            item.title = jsObject.getString("title") ?: ""
            item.content = jsObject.getString("content") ?: ""
            item.btnOrientation = jsObject.getString("btnOrientation") ?: ""
            item.showClose = jsObject.getBoolean("showClose") ?: false
            // Defaults to true when the key is absent, unlike showClose.
            item.contentGravityCenter = jsObject.getBoolean("contentGravityCenter") ?: true

            val buttons = jsObject.getArray("buttons")
            // buttons stays null when the array is absent or invalid; a valid empty array gives an
            // empty list.
            if(buttons != null && !buttons.isInvalid()) {
                val list = mutableListOf<DialogButton>()
                val count = buttons.size()
                for(i in (0 until count)) {
                    val diBtnObject = buttons.getObject(i)
                    // Null entries are skipped, so list positions can shift: an array of [a, null,
                    // b] gives a two-item list with b at index 1.
                    if(diBtnObject != null) {
                        list.add(DialogButton.parse(diBtnObject))
                    }
                }
                item.buttons = list
            }

            return item
        }
    }

    interface ButtonClickListener {
        fun onButtonClick(index: Int, button: DialogButton)
    }
}
