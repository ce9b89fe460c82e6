/*
 * Immutable set-up values with defaults for everything except the app; the two computed flags each
 * test one bit through HBLogOracleStrategy.
 */
package com.cytavel.hb.logoracle.service

import android.app.Application
import java.util.concurrent.Executor

/**
 * Set-up of HBLogOracle: the app, its info provider, the feature bits (HBLogOracleStrategy), the pipeline's
 * executor (a single worker when null), the page id parser and the URL tags whose network events are kept.
 */
class LogOracleConfig(
    val app: Application,
    val infoProvider: InfoProvider? = null,
    val flags: Int = 0,
    val executor: Executor? = null,
    val pageIdParse: PageIdParser? = null,
    val tags: List<String>? = null
) {
    /**
     * Worked out again from flags on every read: flags 3 turns on both bits, while flags 2 turns
     * on only isBit2Enabled.
     */
    val isBit1Enabled: Boolean
        get() = HBLogOracleStrategy.hasFlag(flags, 1)

    val isBit2Enabled: Boolean
        get() = HBLogOracleStrategy.hasFlag(flags, 2)
}
