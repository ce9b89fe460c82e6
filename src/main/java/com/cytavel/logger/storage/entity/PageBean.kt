package com.cytavel.logger.storage.entity

import java.util.ArrayList

/**
 *主线
 */
class PageBean{
    //页面唯一标识
    var act :String?= null
    //页面url(flutter时用router)
    var url:String? =null
    //页面类型，Android,flutter
    var type = "Android"
    //页面访问日期，yyyy-MM-dd
    var day = ""
    //enter页面行为，open：进入，resume,pause,close离开
    var enter = ""
    //去向，切后台，进入其他页面等
    var go = ""
    //从打开到关闭停留时间，毫秒
    var dur:Long = 0
    //请求数量
    var req = 0
    //请求失败数量
    var reqerr = 0
    //请求列表
    var zreq = ArrayList<ApiRequest>()
}
