/*
 * Declares two file-private string constants naming a reporting source and an event id.
 */
package com.cytavel.hb.web.ubt

private const val SOURCE_NAME = "oho"
private const val APM_EVENT_ID = "apm_realm_offline"
