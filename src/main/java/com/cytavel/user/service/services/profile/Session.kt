/*
 * Global mutable login state made of a flag that defaults to false and a nullable token.
 */
package com.cytavel.user.service.services.profile

object Session {
    var loggedIn: Boolean = false
    var token: String? = null
}
