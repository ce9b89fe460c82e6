/*
 * Fetches track points through two suspend calls that build their requests the same way. Each call
 * serialises some query fields to a JSON header. It then builds a body holding a millisecond
 * timestamp, one id, "ANDROID_SDK" and an MD5 signature over the header, another field and that
 * timestamp. A method name is set, and the request goes through MapRequestExecutor. Points from a
 * successful response are copied into a result that also holds the input, and errorInfo is always
 * set from the response code and message.
 */
package com.cytavel.map.service

import com.cytavel.map.model.base.HLLBSErrorInfo
import com.cytavel.map.model.net.api.QueryTrackRequest
import com.cytavel.map.model.net.api.SctxTrackRequest
import com.cytavel.map.model.net.service.MapRequestExecutor
import com.cytavel.map.model.track.DriverTrackArg0
import com.cytavel.map.model.track.DriverTrackArg1
import com.cytavel.map.model.track.HLTrackByIdArg0
import com.cytavel.map.model.track.TrackBase
import com.cytavel.map.model.track.TrackBaseResult
import com.cytavel.map.model.track.TrackExtras
import com.cytavel.map.model.track.TrackExtrasResult
import com.cytavel.map.util.MapHelper

object TrackRepository {
    /**
     * 司机轨迹信息
     */
      suspend fun fetchDriverTrack(trackInfo: TrackExtras?): TrackExtrasResult {
        val result = TrackExtrasResult()
        result.trackInfo = trackInfo
        // The !! throws NullPointerException on a null argument before any request is sent.
        val driverTrackArg0 = DriverTrackArg0(trackInfo!!.vehicleType, trackInfo.startTime, trackInfo.endTime, trackInfo.remark, trackInfo.orderType)
        val arg0 = MapHelper.toJson(driverTrackArg0)
        val ts = System.currentTimeMillis().toString()
        // appKey goes into the body unsigned, while source is used only as a signature input.
        val arg1 = DriverTrackArg1(ts, trackInfo.appKey, "ANDROID_SDK",
            SignatureHelper.md5Signature(arg0, trackInfo.source, ts))
        val request = SctxTrackRequest()
        request.header = arg0
        request.body = arg1
        request.method = "sctxQueryDriverTrack"
        // Driver tracks go through requestApi, while queryTrack below uses requestOther.
        val response = MapRequestExecutor.requestApi(request)
        val trackEntity = response.takeIf { it.isSuccess }?.data
        // trackPoints is assigned only on success with non-null nested data, and otherwise keeps
        // the result's default.
        trackEntity?.data?.trackPoints?.also {
            result.trackPoints = it
        }
        result.errorInfo = HLLBSErrorInfo(response.code, response.msg.orEmpty())
        return result
    }

    /**
     * 轨迹信息查询
     */
      suspend fun fetchTrackQuery(trackInfo: TrackBase?): TrackBaseResult {
        val result = TrackBaseResult()
        result.base = trackInfo
        // A null argument throws here, as in fetchDriverTrack.
        val hlTrackByIdArg0 = HLTrackByIdArg0(trackInfo!!.cityCode, trackInfo.plateNumber, trackInfo.format)
        val arg0 = MapHelper.toJson(hlTrackByIdArg0)
        val ts = System.currentTimeMillis().toString()
        // Here tripId fills the body slot that holds appKey above, and driverId is the signature
        // input.
        val arg1 = DriverTrackArg1(ts, trackInfo.tripId, "ANDROID_SDK",
            SignatureHelper.md5Signature(arg0, trackInfo.driverId, ts))
        val request = QueryTrackRequest()
        request.header = arg0
        request.body = arg1
        request.method = "queryTrack"
        val response = MapRequestExecutor.requestOther(request)
        response.takeIf { it.isSuccess }?.data?.also {
            // "ORIGIN" picks the last segment of the last track's originTrack, so tracks [A, B]
            // with B.originTrack [s1, s2] yield s2.points. Any other format, including null, takes
            // the last track's correctedTrack points.
            if (trackInfo.format == "ORIGIN") {
                it.data?.apply {
                    tracks?.lastOrNull()?.apply {
                        originTrack?.lastOrNull()?.apply {
                            points?.also {
                                result.trackPoints = it
                            }
                        }
                    }
                }
            } else {
                it.data?.apply {
                    tracks?.lastOrNull()?.apply {
                        correctedTrack?.apply {
                            points?.also {
                                result.trackPoints = it
                            }
                        }
                    }
                }
            }
        }
        // Set whether or not points were found, so callers check the code rather than trackPoints
        // alone.
        result.errorInfo = HLLBSErrorInfo(response.code, response.msg.orEmpty())
        return result
    }
}
