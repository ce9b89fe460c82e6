/*
 * Holder for a nullable token, which stays null until it is set.
 */
package com.cytavel.ads.config

class AdsInfo {
    var token: String? = null
}
