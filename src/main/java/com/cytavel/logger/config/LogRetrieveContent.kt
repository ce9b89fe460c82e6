package com.cytavel.logger.config

data class LogRetrieveContent(
    var taskId: String? = "", //任务ID
    var subTaskId: String? = "", //子任务Id
    var userNewId: String? = "", // user的new id
    var clientId: String? = "",  //目标客户端clientId
    var dayDesc: String? = "",    //检索天数
    var beginHour: String? = "", //检索的开始小时
    var endHour: String? = "",  // 检索的结束小时
    var clearAllData: String? = "", // 是否清除所有日志
    var zipPassword: String? = "",  // zip压缩包密码
)
