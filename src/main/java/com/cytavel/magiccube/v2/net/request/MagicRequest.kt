/*
 * Declares a request type that adds nothing beyond BaseRequest.
 */
package com.cytavel.magiccube.v2.net.request

import com.cytavel.networking.http.core.BaseRequest

class MagicRequest : BaseRequest()
