/*
 * Runs one bidding round over a set of candidate load states. Callers add candidates, then
 * resolveBidding picks as winner the candidate holding an ad with the highest ratioValue above an
 * optional floor, and turns every other candidate into a loser. The winner gets onDetach and each
 * loser gets onAttach, both with AdParams built from the same winner and losers. notifyShow and
 * notifyCandidates act on that stored state later. buildBiddingInfo flattens it into a string map.
 */
package com.cytavel.ads.library_ads_thirdcore.bidding

import com.cytavel.ads.library_ads_base.adapter.AdRequest
import com.cytavel.ads.library_ads_base.params.AdParams
import com.cytavel.ads.library_ads_base.params.AdLoadState
import com.cytavel.ads.library_ads_base.params.FailResult
import org.json.JSONArray
import org.json.JSONObject

class BiddingController {
    /**
     * 广告竞价过程中的状态
     */
    var biddingState: Int = 0

    private var candidates: MutableList<AdLoadState>? = null
    private var losers: MutableList<AdLoadState>? = null
    var winner: AdLoadState? = null

    fun addCandidate(bidingModel: AdLoadState) {
        candidates = candidates ?: mutableListOf()
        candidates?.add(bidingModel)
    }

    fun resolveBidding(adapter: AdRequest?) {
        // The floor applies only when width is exactly 1, and then density is the floor. Otherwise
        // the floor is negative infinity, so any candidate holding an ad can win.
        val useBidFloor = adapter?.width == 1
        var bidFloor = Float.NEGATIVE_INFINITY
        if (useBidFloor) {
            adapter?.density?.let {
                bidFloor = it
            }
        }

        candidates?.forEach {
            if (!it.hasAd()) return@forEach

            // Both comparisons are strict. With values 3.0, 5.0, 5.0 the first 5.0 wins, because a
            // tie does not replace it. With floor 2.5, a candidate at exactly 2.5 cannot win.
            if ((winner?.ratioValue() ?: Float.NEGATIVE_INFINITY) < it.ratioValue()
                && it.ratioValue() > bidFloor) {
                winner = it
            }
        }

        losers = losers ?: mutableListOf()
        // Every non-winner becomes a loser, including ones that already failed or never got an ad.
        // Only those holding an ad with no recorded failure get the -6003 failure carrying both
        // prices.
        candidates?.forEach {
            if (it != winner){
                if (it.failResult == null && it.hasAd())
                    it.onFailure(-6003, "竞价失败, 竞败ecpm:${it.ratioValue()}; 竞胜ecpm:${winner?.ratio}")

                losers?.add(it)
            }
        }

        // The winner is notified before the losers, and both notices are built from the lists
        // filled above.
        notifyWinnerResult()
        notifyLosers()
    }

    fun notifyShow(){
        // With no winner, only the losers are cancelled.
        winner?.markReady()

        losers?.forEach {
            it.markCancelled()
        }
    }

    fun notifyCandidates() {
        candidates?.forEach {
            // Only candidates with neither an ad nor a failure at call time are timed out, so
            // finished candidates keep their result.
            if (it.currentAd() == null && it.failResult == null) {
                it.onTimeout()
            }
        }
    }

    //当调用到此代码时，说明没胜出者
    fun buildFailureResult() : FailResult {
        // If resolveBidding never ran, losers is null and the message is empty. A loser without a
        // failResult contributes the text "null".
        val msg = losers?.map { it.failResult.toString() }?.joinToString(",") ?: ""
        return FailResult(-6001, msg)
    }

    //只通知胜利者
    private fun notifyWinnerResult(){
        winner?.currentAd()?.onDetach(buildWinnerResult())
    }
    private fun notifyLosers(){
        losers?.forEach {
            it.currentAd()?.onAttach(buildLoserResult(it))
        }
    }

    private fun buildLoserResult(model: AdLoadState) : AdParams {
        val params = AdParams()
        // fallback is the loser itself, and primary may be null when nobody won.
        params.fallback = model
        params.candidates = losers
        params.primary = winner
        return params
    }

    private fun buildWinnerResult() : AdParams {
        val params = AdParams()
        params.primary = winner
        params.candidates = losers
        return params
    }

    fun buildBiddingInfo(adapter: AdRequest?): Map<String, String> {
        val map = mutableMapOf<String, String>()
        map["third_partner"] = "AdAlliance"

        winner?.adSlot?.thirdPartner?.let {
            map["third_sub_partner"] = it
        }
        winner?.adSlot?.appId?.let {
            map["third_app_id"] = it
        }
        winner?.adSlot?.slotId?.let {
            map["third_slot_id"] = it
        }

        if (winner != null) {
            map["third_bidding_result"] = "1"
        } else {
            map["third_bidding_result"] = "0"
        }
        winner?.let {
            map["third_bidding_price"] = it.ratioValue().toString()
        }

        val subMap = mutableMapOf<String, String>()
        adapter?.let { adapter ->
            val configMap = mutableMapOf<String, String>()
            adapter.timeout?.let{ configMap["timeout"] = it.toString() }
            adapter.width?.let{ configMap["bidFloorStrategy"] = it.toString() }
            adapter.height?.let{ configMap["backupStrategy"] = it.toString() }
            // toMap copies configMap, so the JSON is built from a snapshot of the map.
            val jo = JSONObject(configMap.toMap()).toString()
            subMap["config"] = jo
        }
        val jArray = JSONArray()
        candidates?.forEach {
            val candidateMap = mutableMapOf<String, String>()

            it.adSlot?.thirdPartner?.let { candidateMap["third_partner"] = it }
            it.adSlot?.appId?.let { candidateMap["third_app_id"] = it }
            it.adSlot?.slotId?.let { candidateMap["third_slot_id"] = it }
            it.adSlot?.let { candidateMap["bidding_type"] = it.type.toString() }
            it.adSlot?.let { candidateMap["targetPrice"] = it.ratio.toString() }
            // The per-candidate price is the raw ratio and is written only when it is non-null.
            // The winner's price above uses ratioValue() instead.
            it.ratio?.let{  candidateMap["price"] = it.toString() }
            it.failResult?.let{
                candidateMap["msg"] = it.msg
                candidateMap["code"] = it.code.toString()
            }

            jArray.put(JSONObject(candidateMap.toMap()))
        }

        subMap["info"] = jArray.toString()

        val jo = JSONObject(subMap.toMap()).toString()
        map["third_bidding_info"] = jo

        return map
    }
}
