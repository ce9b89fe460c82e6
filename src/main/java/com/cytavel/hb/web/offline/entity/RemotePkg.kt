/*
 * Log tag that RemotePkgItem passes to FileLogger in its verify messages.
 */
package com.cytavel.hb.web.offline.entity

@JvmField
val TAG = "RemotePkg"
