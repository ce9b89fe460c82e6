/*
 * Request parameters tagged with the upload OSS sync action, naming the OSS file key, its size and
 * file id along with user, task and client ids.
 */
package com.cytavel.logger.upload.model.request

import com.cytavel.networking.http.core.ActionValue

/**
 * The file size is sent as a string, and every field defaults to an empty string.
 */
@ActionValue("user.upload.oss.sync")
class OssSyncRequest(
        var type: String = "",
        var ossFileKey: String = "",
        var userId: String = "",
        var subTaskId: String = "",
        var taskId: String = "",

        var appKey: String = "",

        /**
         * 文件大小
         */
        var fileSize: String = "",
        var clientId: String = "",

        var fileId: String = ""
)
