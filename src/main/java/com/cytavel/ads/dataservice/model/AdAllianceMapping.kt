package com.cytavel.ads.dataservice.model

import java.io.Serializable

/** Third-party (alliance) ad networks that may fill one creative, with the bidding settings. */
data class AdAllianceMapping(
    var thirdMappings: List<ThirdPartner?>? = null,
    var config: AllianceConfig? = null,
) : Serializable {

    /** Bidding settings: wait at most [timeout] ms; the floor price and the strategies of the networks' bids. */
    data class AllianceConfig(
        var timeout: Long? = null,
        var bidFloorStrategy: Int? = null,
        var backupStrategy: Int? = null,
        var bidFloor: Float? = null,
    ) : Serializable
}

/** The alliance mappings of an ad source, by creative id. */
class AdAllianceMappings : HashMap<String, AdAllianceMapping>(), Serializable
