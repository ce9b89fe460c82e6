/*
 * Carries OSS credentials, bucket, endpoint, upload path, token expiry and file id for one log
 * upload.
 */
package com.cytavel.logger.upload.model.entity

/**
 * Every property is mutable, nullable and defaults to an empty string, so callers must handle both
 * null and empty.
 */
data class LogOssInfo(
        /**
         * 凭证
         */
        var accessKeyId: String? = "",

        /**
         * 密钥
         */
        var accessKeySecret: String? = "",

        /**
         * 授权
         */
        var token: String? = "",

        /**
         * OSS存储桶的名称
         */
        var bucketName: String? = "",

        var endPoint: String? = "",

        /**
         * 上传路径
         */
        var filePath: String? = "",

        /**
         * token过期时间
         */
        var expiration: String? = "",

        /**
         * 文件id
         */
        var fileId: String? = ""
)
