package com.cytavel.vehicle.ui.publicreview.model.entity

/**
 * desc   : 选项问题实体类
 *
 */
class ChooseInfo(
    var index: Int = 0,
    var desc: String = "",
    var icon: String = ""
)
