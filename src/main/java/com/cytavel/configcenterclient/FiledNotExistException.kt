/*
 * Thrown for a missing key; its message reads "<key> doesn't exist".
 */
package com.cytavel.configcenterclient

class FiledNotExistException(key: String): ConfigAccessorException("$key doesn't exist") {
}
