package com.cytavel.bundlelibrary.share.base.model.entity

/**
 * A page's request to share a finished ride: the ride, its bike type and when it was created.
 */
class RideSharePro(
    var rideGuid: String? = null,
    var bikeType: String? = null,
    var createTime: Long = 0
)
