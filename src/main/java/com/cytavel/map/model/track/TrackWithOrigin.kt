/*
 * Pairs a track id with an optional list of original tracks and an optional corrected track. All
 * three fields are mutable.
 */
package com.cytavel.map.model.track

data class TrackWithOrigin (
        var trackId: String = "",
        var originTrack: java.util.ArrayList<HLTrack>? = null,
        var correctedTrack: HLTrack? = null

){

    /**
     * The printed text includes the whole list and the corrected track, each through its own
     * toString.
     */
    override fun toString(): String {
        return "HLTrackWithOrigin(trackId=$trackId, originTrack=$originTrack, correctedTrack=$correctedTrack)"
    }

}
