/*
 * Produces a signature string for either a JSON object or raw text.
 */
package com.cytavel.library.encrypt

import org.json.JSONObject

interface Signer {
    fun sign(jsonObj: JSONObject): String
    fun sign(string: String): String
}
