/*
 * Mutable holder for one Int certification status handed to listeners.
 */
package com.cytavel.user.service.services.alipayauth.model

class CertStatus(var certStatus:Int)
