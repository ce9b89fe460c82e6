/*
 * Mutable node of a parsed resource tree, holding an optional name, type and data map, child nodes
 * keyed by name, rows of keyed nodes, and links to the widget, view and view model bound to the
 * node. Every field starts null except styles and richTexts, which start as empty lists, so
 * readers must null-check the others.
 */
package com.cytavel.magiccube.model

import android.view.View
import com.cytavel.magiccube.model.contractmodel.BaseViewModel
import com.cytavel.magiccube.model.contractmodel.RichTextModel
import com.cytavel.magiccube.parser.widget.ContainerWidget
import com.cytavel.magiccube.parser.widget.WidgetContract

open class ResourceData {
    var name: String? = null
    var dataMap: Map<String, Any>? = null
    var children: HashMap<String, ResourceData>? = null
    var type: ResourceType? = null
    var childrenMap: HashMap<String, ResourceData>? = null
    var viewModel: BaseViewModel? = null
    var rows: ArrayList<HashMap<String, ResourceData>>? = null
    var items: ArrayList<Any>? = null
    var widget: ContainerWidget? = null
    var view: View? = null
    var styles: ArrayList<WidgetContract> = arrayListOf() //style对应的widget
    var richTexts: ArrayList<RichTextModel> = arrayListOf()

    /**
     * Kinds of value a node can carry, covering content, styling, identifiers, iteration and
     * progress.
     */
    enum class ResourceType {
        IMAGE,
        TEXT_CONTENT,
        JUMPURL,
        BACKGROUND,
        BACKGROUNDIMAGE,
        BORDER_STYLE,
        BORDER_WIDTH,
        BORDER_COLOR,
        BORDER_RADIUS,
        IMAGE_FIT,
        FONT_SIZE,
        FONT_WEIGHT,
        TEXT_COLOR,
        MAX_ROWS,
        CID,
        EID,
        PID,
        BUTTON_NAME,
        BUSINFO,
        BUSINFO_ITEM,
        FOR_EACH,
        MIF,
        CUSTOMER,
        LOTTIE,
        PROGRESS,
        MAX_PROGRESS,
        PROGRESS_COLOR,
        OPACITY
    }
}
