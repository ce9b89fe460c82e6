package com.cytavel.hb.web.exception

/**
 * 压缩包的结构异常
 */
class PkgZipException(message: String = "解析压缩包的结构错误") : RuntimeException(message)
