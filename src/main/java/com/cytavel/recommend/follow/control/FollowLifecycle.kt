/*
 * Start, stop and resume controls for a location follower.
 */
package com.cytavel.recommend.follow.control

interface FollowLifecycle {
    fun start()
    fun stop()
    fun resume()
}
