package com.cytavel.bundlelibrary.h.a

//定义优先级范围
object PriorityRanges {

    //业务线弹窗优先级，必须在1000-2000之间
    val businessRange = 1000..2000

    //非业务线弹窗优先级，可在1-999之间
    val platformRange = 1 until 1000

    //非业务线弹窗优先级，也可在2001-3000之间
    val overflowRange = 2001..3000

}
