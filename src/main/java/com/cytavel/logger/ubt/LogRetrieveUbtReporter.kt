/*
 * Builds one named tracking event for each step of the log retrieval upload flow and sends it
 * through LogRetrieveEventSender. The steps come as before/success/failure triples: fetching OSS
 * upload authorization, uploading the compressed file, and syncing the upload info to the server.
 * Separate events cover receiving a retrieval config and finding no log file. Before events carry
 * request fields as string data. Success events carry none. Config and sync failures carry only
 * the error message, and a file upload failure carries nothing.
 */
package com.cytavel.logger.ubt

import com.cytavel.logger.config.LogRetrieveContent
import com.cytavel.logger.upload.model.request.OssConfigRequest
import com.cytavel.logger.upload.model.request.OssSyncRequest

object LogRetrieveUbtReporter {


    //region:压缩文件上传到OSS服务器前上报
    fun reportFileUploadBefore(fileSize: Long, filePath: String) {
        val event = LogRetrievePointEvent("log_file_upload_before")
        val map = hashMapOf<String, String>()
        // The map holds only strings, so the Long is turned into text by the template; for
        // example, 2048L is sent as "2048".
        map["fileSize"] = "$fileSize"
        map["filePath"] = filePath

        LogRetrieveEventSender.sendEvent(event, map)
    }
    //endregion

    //region:压缩文件上传到OSS服务器成功后上报
    fun reportFileUploadSuccess() {
        val event = LogRetrievePointEvent("log_file_upload_success")
        // No map is passed, so nothing is merged into the event.
        LogRetrieveEventSender.sendEvent(event)
    }
    //endregion

    //region:压缩文件上传到OSS服务器失败后上报
    fun reportFileUploadFailure() {
        val event = LogRetrievePointEvent("log_file_upload_failure")
        LogRetrieveEventSender.sendEvent(event)
    }
    //endregion

    //region:获取上传OSS服务器授权请求前上报
    fun reportFetchConfigBefore(req: OssConfigRequest) {
        val event = LogRetrievePointEvent("fetch_log_upload_config_before")
        val map = hashMapOf<String, String>()
        // Request fields are copied as they are, under keys that match their field names.
        map["type"] = req.type
        map["userId"] = req.userId
        map["subTaskId"] = req.subTaskId
        map["taskId"] = req.taskId
        map["clientId"] = req.clientId
        LogRetrieveEventSender.sendEvent(event, map)
    }
    //endregion

    //region:获取上传OSS服务器授权请求成功后上报
    fun reportFetchConfigSuccess() {
        val event = LogRetrievePointEvent("fetch_log_upload_config_success")
        LogRetrieveEventSender.sendEvent(event)
    }
    //endregion

    //region:获取上传OSS服务器授权请求失败后上报
    fun reportFetchConfigFailure(errorMsg: String) {
        val event = LogRetrievePointEvent("fetch_log_upload_config_failure")
        val map = hashMapOf<String, String>()
        // Only the error text goes with this failure; no request fields are attached.
        map["errorMsg"] = "$errorMsg"
        LogRetrieveEventSender.sendEvent(event, map)
    }
    //endregion


    //region:文件已上传到OSS服务器，同步信息到服务器前上报
    fun reportSyncUploadInfoBefore(req: OssSyncRequest) {
        val event = LogRetrievePointEvent("log_retrieve_sync_upload_info_before")
        val map = hashMapOf<String, String>()
        map["type"] = req.type
        map["ossFileKey"] = req.ossFileKey
        map["userId"] = req.userId
        map["subTaskId"] = req.subTaskId
        map["taskId"] = req.taskId
        map["appKey"] = req.appKey
        // fileSize is assigned directly, so here it is already a String, unlike the Long passed to
        // reportFileUploadBefore.
        map["fileSize"] = req.fileSize
        map["clientId"] = req.clientId
        map["fileId"] = req.fileId
        map["ossFileKey"] = req.ossFileKey
        map["ossFileKey"] = req.ossFileKey
        LogRetrieveEventSender.sendEvent(event, map)
    }
    //endregion

    //region:文件已上传到OSS服务器，同步信息到服务器成功后上报
    fun reportSyncUploadInfoSuccess() {
        val event = LogRetrievePointEvent("log_retrieve_sync_upload_info_success")
        LogRetrieveEventSender.sendEvent(event)
    }
    //endregion

    //region:文件已上传到OSS服务器，同步信息到服务器失败后上报
    fun reportSyncUploadInfoFailure(errorMsg: String) {
        val event = LogRetrievePointEvent("log_retrieve_sync_upload_info_failure")
        val map = hashMapOf<String, String>()
        map["errorMsg"] = "$errorMsg"
        LogRetrieveEventSender.sendEvent(event, map)
    }
    //endregion

    //region:用户收到用户配置下发后上报
    fun reportUserHitConfig(pushInfo: LogRetrieveContent) {
        val event = LogRetrievePointEvent("user_hit_log_retrieve_config")
        val map = hashMapOf<String, String>()
        // Each value passes through a string template, so numeric or nullable fields become text;
        // for example, an hour of 9 is sent as "9" and a null field as "null".
        map["taskId"] = "${pushInfo.taskId}"
        map["subTaskId"] = "${pushInfo.subTaskId}"
        map["userNewId"] = "${pushInfo.userNewId}"
        map["clientId"] = "${pushInfo.clientId}"
        map["dayDesc"] = "${pushInfo.dayDesc}"
        map["beginHour"] = "${pushInfo.beginHour}"
        map["endHour"] = "${pushInfo.endHour}"
        map["clearAllData"] = "${pushInfo.clearAllData}"
        LogRetrieveEventSender.sendEvent(event, map)
    }
    //endregion

    //region:用户在日志拉取时长内无任何日志产生
    fun reportNoLogFile() {
        // No data is attached; the event name alone records that no log file was found.
        val event = LogRetrievePointEvent("user_has_no_log_file")
        LogRetrieveEventSender.sendEvent(event)
    }
    //endregion
}
