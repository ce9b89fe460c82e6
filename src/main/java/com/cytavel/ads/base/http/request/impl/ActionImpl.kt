/*
 * Lets a request receive its action string from the ActionValue annotation.
 */
package com.cytavel.ads.base.http.request.impl

interface ActionImpl {
    var action: String?
}
