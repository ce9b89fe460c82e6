/*
 * Builds the URL used as a cache key for requests whose body is an EncryptableRequestBody, so that
 * calls to one endpoint with different actions or selected JSON fields get separate entries. The
 * action goes into the URL's user-name part. Fields of the body's JSON value are appended as query
 * parameters, following an optional CacheKey tag. Other requests keep their own URL, and the
 * companion holds a replaceable resolver next to the default one.
 */
package com.cytavel.networking.http.core.cache

import com.cytavel.networking.http.core.EncryptableRequestBody
import okhttp3.HttpUrl
import okhttp3.Request
import org.json.JSONObject
import java.util.regex.Pattern

class RequestUrlResolver {


    /**
     * 可以自定义url结构
     *
     * @see DefaultResolver
     */
    interface Resolver {
        fun resolve(request: Request) : HttpUrl
    }
    class DefaultResolver : Resolver {

        override fun resolve(request: Request): HttpUrl {
            var url: HttpUrl
            val body = request.body()
            if (body is EncryptableRequestBody) {
                val urlBuilder = request.url().newBuilder()
                urlBuilder.username("" + body.action)
                addCacheKeyParams(urlBuilder, request)
                url = urlBuilder.build()
            } else {
                url = request.url()
            }
            return url
        }

        private fun addCacheKeyParams(builder: HttpUrl.Builder, request: Request) {
            try {
                val requestBodyProxy = request.body() as EncryptableRequestBody
                val cacheKey = request.tag(
                    CacheKey::class.java
                )
                // An ignoring CacheKey leaves the action in the user-name as the only thing that
                // tells requests apart.
                if (cacheKey != null && cacheKey.ignore()) {
                    return
                }
                val jsonObject = JSONObject(requestBodyProxy.value)
                // optString returns an empty string for a missing key and never null, so each of
                // these four parameters is always added, possibly empty.
                val adCode = jsonObject.optString("adCode")
                if (adCode != null) {
                    builder.addQueryParameter("adCode", adCode)
                }
                val version = jsonObject.optString("version")
                if (version != null) {
                    builder.addQueryParameter("version", version)
                }
                val cityCode = jsonObject.optString("cityCode")
                if (cityCode != null) {
                    builder.addQueryParameter("cityCode", cityCode)
                }
                val token = jsonObject.optString("token")
                if (token != null) {
                    builder.addQueryParameter("token", token)
                }

                //精确匹配
                if (cacheKey != null) {
                    val keys = cacheKey.keys()
                    if (keys != null) {
                        for (key in keys) {
                            val param = jsonObject.optString(key)
                            if (param != null) {
                                builder.addQueryParameter(key, param)
                            }
                        }
                    }
                }

                //模式匹配
                if (cacheKey != null) {
                    val regexs = cacheKey.regexs()
                    if (regexs != null) {
                        for (regex in regexs) {
                            val pattern =
                                Pattern.compile(regex)
                            val keyIterator = jsonObject.keys()
                            while (keyIterator.hasNext()) {
                                // Each regex is searched within every top-level JSON key, and each
                                // match adds a parameter named by the matched text. For example,
                                // regex city on key cityCode adds city with the value of key city,
                                // which is empty if absent.
                                val matcher = pattern.matcher(keyIterator.next() as String)
                                while (matcher.find()) {
                                    val key = matcher.group()
                                    builder.addQueryParameter(key, jsonObject.optString(key))
                                }
                            }
                        }
                    }
                }

            } catch (e: Exception) {
                // On a failure such as a value that is not a JSON object, the parameters added so
                // far stay in the URL.
                e.printStackTrace()
            }
        }
    }


    companion object {
        val defaultResolver = DefaultResolver()

        /**
         * Setting this overrides the key layout for every CacheInterceptor; null falls back to
         * defaultResolver.
         */
        var resolver: Resolver? = null

    }
}
