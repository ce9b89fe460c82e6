/*
 * An IOException subclass that carries only a message and is told apart by its type.
 */
package com.cytavel.networking.crypto.exception

import java.io.IOException

class InvalidFingerprintException(message: String) : IOException(message) {

}
