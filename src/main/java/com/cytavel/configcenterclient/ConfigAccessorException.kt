/*
 * Base exception for config lookups; it carries only a message.
 */
package com.cytavel.configcenterclient

open class ConfigAccessorException(message: String) : Exception(message) {
}
