/*
 * config gives the gatherer the app and the flag bits it can check.
 */
package com.cytavel.hb.logoracle.service

/**
 * A gatherer: started once by the dispatcher, it reports its events to eventCall.
 */
interface LogOracleInitializer {
    fun initialize(config: LogOracleConfig, eventCall: ResultCallback)
}
