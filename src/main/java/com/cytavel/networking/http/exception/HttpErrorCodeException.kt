package com.cytavel.networking.http.exception

import java.io.IOException

/**
 * 请求报错对应的异常
 */
class HttpErrorCodeException(val code : Int, val body : String) : IOException("$code-$body")
