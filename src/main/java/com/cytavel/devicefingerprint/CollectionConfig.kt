/*
 * Reads the flag afresh on each call, so a change to collectEnabled shows in the very next check.
 */
package com.cytavel.devicefingerprint

/**
 * Whether the mock-location collection runs: it follows the collectors' switch in EventTracker.
 */
object CollectionConfig {
    fun isMockLocationEnabled(): Boolean = EventTracker.isCollectEnabled()
}
