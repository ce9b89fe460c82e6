/*
 * Codes for a switch's "state" field: evaluate and cache, fixed true, fixed false.
 */
package com.cytavel.configcenterclient.abtest

internal val CACHE_STATE = 1
internal val TRUE_STATE = 2
internal val FALSE_STATE = -1
