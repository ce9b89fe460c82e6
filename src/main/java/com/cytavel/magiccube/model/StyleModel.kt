/*
 * Turns a template's JSON text into a tree of view models. parseViewModel picks the root, then
 * parseNode recurses through it, choosing a model per "type", filling the fields all nodes share
 * and descending into a container's "children". styleString and styleUrl are set by the resource
 * loader before parsing. layoutModel holds the resulting tree, and its presence is what
 * isValidViewModel reports.
 */
package com.cytavel.magiccube.model

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.cytavel.magiccube.model.contractmodel.BaseViewModel
import com.cytavel.magiccube.model.contractmodel.EditTextModel
import com.cytavel.magiccube.model.contractmodel.FontModel
import com.cytavel.magiccube.model.contractmodel.ImageViewModel
import com.cytavel.magiccube.model.contractmodel.LayoutViewModel
import com.cytavel.magiccube.parser.BannerIndicatorParser
import com.cytavel.magiccube.parser.ContractParser
import com.cytavel.magiccube.parser.CustomerViewParser
import com.cytavel.magiccube.parser.LineViewParser
import com.cytavel.magiccube.parser.ProgressViewParser
import com.cytavel.magiccube.parser.QRCodeParser
import com.cytavel.magiccube.parser.LayoutViewParser
import com.cytavel.magiccube.parser.LottieViewParser
import com.cytavel.magiccube.parser.TextViewParser
import com.cytavel.magiccube.parser.TransformViewParser

/**
 * A template as loaded: its JSON text, the URL (or key) it came from, and the node tree parsed from it.
 * Each node is parsed by its "type": "text", "image", "lottie", "TextInput", "line", "progress", "qrcode",
 * "indicator" (of a banner); a node with "custom-attrs" is drawn by the view its host registers under its type;
 * any other type ("list", "banner", "counting", …) is a container whose "children" are parsed in turn. A node's flex box values are under "layout", its look under
 * "style", its click and exposure action under "action", its id under "node-id".
 */
class StyleModel {
    var styleString: String? = null
    var styleUrl: String? = null
    var layoutModel: LayoutViewModel? = null

    val isValidViewModel: Boolean
        get() = layoutModel != null

    fun parseViewModel(): LayoutViewModel? {
        // Null or blank text yields null without parsing; malformed JSON makes fastjson throw, and
        // the caller must catch it.
        val json = styleString?.takeIf { it.isNotBlank() } ?: return null
        val root = JSON.parseObject(json)
        // The tree starts at "layout-root" when present, else at the whole document. A root that
        // is not a container, such as an "image" or "TextInput" node, comes out as null through
        // the safe cast.
        return parseNode(root.getJSONObject("layout-root") ?: root) as? LayoutViewModel
    }

    private fun parseNode(json: JSONObject): BaseViewModel {
        // Type matching is exact and case-sensitive, so "textinput" falls through to the container
        // branch.
        val model: BaseViewModel = when (val type = json.getString("type")) {
            "text" -> TextViewParser.parseText(json)
            "image" -> ImageViewModel().apply {
                src = json.getString("src")
                fit = json.getString("fit")
                adjust = json.getString("adjust")
            }
            "lottie" -> LottieViewParser.parseLottie(json)
            "line" -> LineViewParser.parseLine(json)
            "progress" -> ProgressViewParser.parseProgress(json)
            "qrcode" -> QRCodeParser.parseQRCode(json)
            "indicator" -> BannerIndicatorParser.parseBannerIndicator(json)
            "TextInput" -> EditTextModel().apply {
                text = json.getObject("text", FontModel::class.java)
                place = json.getObject("place", FontModel::class.java)
                maxLength = json.getString("max-length")
                maxLines = json.getString("max-lines")
                returnKeyType = json.getString("return-key-type")
                cursorColor = json.getString("cursor-color")
                keyType = json.getString("key-type")
                showMenu = json.getString("show-menu")
                inputRegex = json.getString("input-regex")
            }
            else -> if (json.containsKey("custom-attrs")) CustomerViewParser.parseCustomerView(json) else LayoutViewParser.parseLayout(json).apply {
                // Entries of "children" that are not objects are dropped, and with no "children"
                // key the list stays null. Each child goes through this same method, so the
                // recursion is as deep as the nesting.
                childList = json.getJSONArray("children")
                    ?.mapNotNull { child -> (child as? JSONObject)?.let { parseNode(it) } }
                    ?.toMutableList()
                if (type == null) this.type = "view"
            }
        }
        // A type set by a parser, or by the "view" default above, is kept; otherwise the raw
        // "type" is copied, so an "image" node gets "image".
        model.type = model.type ?: json.getString("type")
        // These four keys are written unconditionally, so a missing key stores null over anything
        // the type parser set.
        model.nodeId = json.getString("node-id")
        model.mIf = json.getString("m-if")
        model.mFor = json.getString("m-for")
        // For a container the node itself was already read by parseLayout above; this separate
        // "layout" block becomes model.layout.
        json.getJSONObject("layout")?.let { model.layout = LayoutViewParser.parseLayout(it) }
        json.getJSONObject("style")?.let { model.style = TransformViewParser.parseTransform(it) }
        json.getJSONObject("active-style")?.let { model.activeStyle = TransformViewParser.parseTransform(it) }
        json.getJSONObject("action")?.let { model.action = ContractParser.parseContract(it) }
        return model
    }
}
