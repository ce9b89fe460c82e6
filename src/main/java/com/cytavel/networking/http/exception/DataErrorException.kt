package com.cytavel.networking.http.exception

import java.io.IOException

/**
 * A response body that could not be parsed into the expected type.
 */
class DataErrorException(message: String?) : IOException(message)
