package com.cytavel.thread.monitor

/**
 * Listener for thread stats collection.
 */
interface ThreadStatsListener {
    /**
     * Called when thread stats have been collected for a specific time point.
     * @param stats The collected thread statistics with delay information
     */
    fun onStatsCollected(stats: ThreadStats)
}
