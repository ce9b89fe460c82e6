/*
 * Map actions the follow manager runs to recenter: clear the selection, force auto mode, then
 * move.
 */
package com.cytavel.recommend.follow.control

import com.cytavel.recommend.model.RecommendPoint

interface FollowCallback {
    suspend fun moveToHere(forceAuto: Boolean = true)
    fun setSelectedPoi(point: RecommendPoint?)
    fun setForceAuto(forceAuto: Boolean)
}
