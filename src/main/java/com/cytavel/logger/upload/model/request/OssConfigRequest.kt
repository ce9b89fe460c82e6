/*
 * Request parameters tagged with the upload OSS config action; every field is a mutable string
 * defaulting to empty.
 */
package com.cytavel.logger.upload.model.request

import com.cytavel.networking.http.core.ActionValue

@ActionValue("user.upload.oss.config")
class OssConfigRequest(
        var type: String = "",
        var userId: String = "",
        var subTaskId: String = "",
        var taskId: String = "",
        var clientId: String = ""
)
