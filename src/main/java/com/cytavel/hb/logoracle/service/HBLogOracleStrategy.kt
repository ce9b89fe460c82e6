/*
 * A bit-test helper for the configuration flags.
 */
package com.cytavel.hb.logoracle.service

/**
 * Feature bits of LogOracleConfig.flags: 1 device state, 4 file log, 8 activity lifecycle, ...
 */
object HBLogOracleStrategy {
    /**
     * Returns true only when every bit of flag is set: flags 5 with flag 4 gives true, while flags
     * 5 with flag 6 gives false.
     */
    fun hasFlag(flags: Int, flag: Int): Boolean = (flags and flag) == flag
}
