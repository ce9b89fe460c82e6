package com.cytavel.hb.web.exception

/**
 * 包解析异常
 */
class PkgResolveException(message: String?, val errorType: Int, val errorPkgName: String) : RuntimeException(message)
