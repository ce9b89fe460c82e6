/*
 * Supplies an optional JSON body; NetworkConfig's default provider returns null.
 */
package com.cytavel.networking.http.core

import org.json.JSONObject

interface JsonProvider {

    fun getJsonBody() : JSONObject?

}
