/*
 * Builds and trims H5 page URLs, and resolves "__native__/" keys to values taken from location,
 * the user repository and app info. appendParams and stripQuery are pure string helpers.
 * getNativeValue returns each value paired with a flag that says whether the value is usable.
 */
package com.cytavel.bundlelibrary.phWeb.bridge

import android.content.Context
import android.text.TextUtils
import com.cytavel.bundlelibrary.util.AppInfo
import com.cytavel.dbbundle.repository.RepositoryHolder
import com.cytavel.mapbundle.LocationManager
import com.cytavel.publicbundle.logger.AppLogger
import org.json.JSONObject

/**
 * URL 参数处理
 *
 * 负责 URL 参数的追加、去除 URL 的查询串，
 * 以及 __native__/ 协议参数的动态解析。
 */
object WebUrlParams {

    const val TOKEN_KEY = "__native__/token"
    const val TICKET_KEY = "__native__/ticket"
    const val VERSION_KEY = "__native__/version"
    const val SYSTEM_CODE_KEY = "__native__/systemCode"
    const val AD_CODE_KEY = "__native__/adCode"
    const val CITY_CODE_KEY = "__native__/cityCode"
    const val LONGITUDE_KEY = "__native__/longitude"
    const val LATITUDE_KEY = "__native__/latitude"

    @JvmStatic
    fun appendParams(url: String, params: List<Pair<String, String>>): String {
        if (params.isEmpty()) return url
        // One separator is added up front. For example, "a?x=1" with [(b,2),(c,3)] becomes
        // "a?x=1&", then "a?x=1&b=2", then "a?x=1&b=2&c=3". Keys and values are not URL-encoded.
        var newUrl = url + if (url.contains("?")) "&" else "?"
        for (param in params) {
            // Checks the last character so that the first param directly follows the separator
            // added above, and each later param gets a leading '&'.
            newUrl += if (newUrl[newUrl.length - 1] != '?' && newUrl[newUrl.length - 1] != '&') {
                "&" + param.first
            } else {
                param.first
            }
            newUrl += "=" + param.second
        }
        return newUrl
    }

    @JvmStatic
    fun stripQuery(strURL: String): String {
        // Trims spaces and control characters from both ends and keeps the text before the first
        // '?'. With no '?', the whole trimmed string is returned.
        val arrSplit = strURL.trim { it <= ' ' }.split("[?]".toRegex())
        return arrSplit[0]
    }

    @JvmStatic
    fun getNativeValue(context: Context, nativeKey: String): Pair<String, Boolean> {
        return when (nativeKey) {
            LATITUDE_KEY -> Pair(LocationManager.getInstance().latLng.latitude.toString(), true)
            CITY_CODE_KEY -> Pair(LocationManager.getInstance().lastCityCode, true)
            LONGITUDE_KEY -> Pair(LocationManager.getInstance().latLng.longitude.toString(), true)
            TOKEN_KEY -> {
                val value = RepositoryHolder.getInstance().userRepository.userToken
                // A null or empty token is marked unusable (false); an empty ticket below is still
                // marked true.
                if (value == null || value.isEmpty()) Pair("", false) else Pair(value, true)
            }
            SYSTEM_CODE_KEY -> Pair(SYSTEM_CODE, true)
            AD_CODE_KEY -> Pair(LocationManager.getInstance().lastAdCode, true)
            VERSION_KEY -> Pair(AppInfo.getVersionName(context), true)
            TICKET_KEY -> {
                val value = RepositoryHolder.getInstance().userRepository.ticketInfo
                if (TextUtils.isEmpty(value)) {
                    Pair("", true)
                } else {
                    // The JSONObject constructor throws on malformed ticket JSON; a missing
                    // "ticket" field gives an empty string.
                    Pair(JSONObject(value).optString("ticket"), true)
                }
            }
            else -> {
                // Unknown keys are logged and marked unusable.
                AppLogger.e("paramDataTransform", "can not find native key")
                Pair("", false)
            }
        }
    }

    private const val SYSTEM_CODE = "62"
}
