/*
 * Caches responses for requests tagged with a Cache object, keeping their bodies encrypted inside
 * an OkHttp disk cache that it reaches by reflection. For methods such as POST, intercept looks
 * entries up under a synthetic GET request whose URL comes from RequestUrlResolver, while the
 * original request still goes over the network. An entry that the cache strategy accepts is
 * decrypted and returned at once unless the tag demands revalidation. Otherwise the network reply
 * gets a default max-age when the server sent none, and a cacheable reply is stored encrypted only
 * if its JSON body reports code 0. CacheWritingSource tees that encrypted body into the cache
 * editor as it is read, and combineHeaders merges headers when the server answers 304.
 */
package com.cytavel.networking.http.core.cache

import com.cytavel.android.component.logger.core.LoggerManager
import com.cytavel.library.encrypt.Encryptor
import com.cytavel.networking.http.core.MEDIA_TYPE
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import okhttp3.internal.Internal
import okhttp3.internal.Util
import okhttp3.internal.cache.CacheRequest
import okhttp3.internal.cache.CacheStrategy
import okhttp3.internal.cache.InternalCache
import okhttp3.internal.http.HttpHeaders
import okhttp3.internal.http.HttpMethod
import okhttp3.internal.http.RealResponseBody
import okio.Buffer
import okio.BufferedSink
import okio.BufferedSource
import okio.Okio
import okio.Source
import okio.Timeout
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection.HTTP_NOT_MODIFIED
import java.util.concurrent.TimeUnit

/**
 * crypto encrypts bodies before they reach disk and decrypts them on a hit, so the stored bytes
 * always differ from the body handed to callers.
 */
class CacheInterceptor(okCache: okhttp3.Cache, private val crypto: Encryptor) : Interceptor {

    /**
     * Looked up once at construction. When reflection fails it stays null, every internalCache
     * call becomes a no-op and nothing is read from or written to disk, though tagged replies
     * still get the default max-age.
     */
    private var internalCache: InternalCache?

    init {
        internalCache = getInternalCache(okCache)
    }

    /**
     * Every chunk read is also appended to cacheBody. Reaching end of stream closes cacheBody,
     * which commits the entry, and a read error or an early close aborts it. isClosed makes sure
     * commit or abort happens at most once.
     */
    private class CacheWritingSource(
        private val source: BufferedSource?,
        private val cacheRequest: CacheRequest,
        private val cacheBody: BufferedSink?
    ) : Source {

        var isClosed = false

        @Throws(IOException::class)
        override fun read(sink: Buffer, byteCount: Long): Long {
            val bytesRead: Long
            try {
                bytesRead = source!!.read(sink, byteCount)
            } catch (e: IOException) {
                // A failed read leaves a partial body, so the entry is aborted rather than
                // committed before the error is rethrown.
                if (!isClosed) {
                    isClosed = true
                    cacheRequest.abort()
                }
                throw e
            }
            if (bytesRead == -1L) {
                if (!isClosed) {
                    isClosed = true
                    cacheBody!!.close()
                }
                return -1
            }
            // The chunk just read sits at the tail of sink, so copying starts at size minus
            // bytesRead. For example, if sink held 10 bytes and 5 were read, bytes 10 to 14 are
            // copied.
            sink.copyTo(cacheBody!!.buffer(), sink.size() - bytesRead, bytesRead)
            // Only full segments are pushed to the editor; a partial tail waits in the buffer
            // until a later read or the close at end of stream.
            cacheBody.emitCompleteSegments()
            return bytesRead
        }

        override fun timeout(): Timeout {
            return source!!.timeout()
        }

        @Throws(IOException::class)
        override fun close() {
            // Closing before end of stream first tries to drain the rest through read() within 100
            // ms, so the entry can still be committed. Only if draining does not finish is the
            // entry aborted.
            if (!isClosed && !Util.discard(this, 100, TimeUnit.MILLISECONDS)) {
                isClosed = true
                cacheRequest.abort()
            }
            source!!.close()
        }
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = StringBuilder(" Network cache http")
        builder.append("\n")
        val now = System.currentTimeMillis()
        val request = chain.request()
        // Requests without a Cache tag skip all of the caching logic below.
        val cache = request.tag(Cache::class.java) ?: return chain.proceed(request)
        // 缓存使用的请求，网络请求仍使用原始request
        val cacheKeyRequest = if (HttpMethod.invalidatesCache(request.method())) {
            // OkHttp's cache stores only GET entries, so methods that invalidate caches, such as
            // POST, are keyed by a GET whose URL the resolver derives from the request.
            buildCacheUrl(request)
        } else {
            request
        }

        val cacheCandidate = if (internalCache != null) {
            internalCache?.get(cacheKeyRequest)
        } else {
            null
        }

        // Despite its name this holds wall-clock milliseconds, which the strategy uses as the
        // current time when it judges the candidate's freshness.
        val nanoTime = System.currentTimeMillis()
        val cacheStrategy = CacheStrategy.Factory(nanoTime, cacheKeyRequest, cacheCandidate).get()
        // A cacheOnly tag forbids the network whatever the strategy decides, so later checks that
        // pair a null networkRequest with cacheOnly depend only on cacheOnly.
        val networkRequest = if (cache.cacheOnly()) null else cacheStrategy.networkRequest
        var cacheResponse = cacheStrategy.cacheResponse

        internalCache?.trackResponse(cacheStrategy)

        // A candidate the strategy rejected has its body closed here, since nothing else reads it.
        if (cacheCandidate != null && cacheResponse == null) {
            Util.closeQuietly(cacheCandidate.body())
        }

        if (cacheResponse != null) {
            // Reading the string consumes the stored encrypted body. The replacement body holds
            // the decrypted text with MEDIA_TYPE, whatever Content-Type header was stored.
            val bodystr =
                cacheResponse.body()?.string() ?: ""
            val newBuilder = cacheResponse.newBuilder()
            // 解密缓存数据
            newBuilder.body(
                ResponseBody.create(
                    MEDIA_TYPE,
                    crypto.decrypt(bodystr)
                )
            )
            // 追加来源缓存
            newBuilder.addHeader("cacheResponse", "true")
            cacheResponse = newBuilder.build()
            val attachNull = System.currentTimeMillis()
            builder.append("attach cache use time:" + (attachNull - now))
            if (networkRequest == null && cache.cacheOnly()) {
                LoggerManager.d(
                    "NetClient",
                    builder.toString()
                )
                return cacheResponse
            }
            // Without mustInvalidate, any entry the strategy accepted is returned with no network
            // call. With it, the request still goes out below, and the decrypted entry is used
            // only if the reply is 304.
            if (!cache.mustInvalidate()) {
                LoggerManager.d(
                    "NetClient",
                    builder.toString()
                )
                return cacheResponse
            }
        }
        // Without cacheOnly, a strategy that gives neither a network request nor a cached response
        // still falls through to a normal network call.
        if (networkRequest == null && cacheResponse == null) {
            if (cache.cacheOnly()) {
                return Response.Builder()
                    .request(chain.request())
                    .protocol(Protocol.HTTP_1_1)
                    .code(504)
                    .message("Unsatisfiable Request (only-if-cached)")
                    .body(Util.EMPTY_RESPONSE)
                    .sentRequestAtMillis(-1L)
                    .receivedResponseAtMillis(System.currentTimeMillis())
                    .build()
            }
        }
        var networkResponse: Response? = null
        try {
            networkResponse = chain.proceed(request)
            // Only successful replies that carry no max-age get one. For example, unit MINUTES and
            // maxCacheTime 10 give public,max-age=600.
            if (networkResponse.isSuccessful && networkResponse.cacheControl().maxAgeSeconds() == -1) {
                val newBuilder = networkResponse.newBuilder()
                    .removeHeader("Pragma")
                    .removeHeader("Cache-Control")
                newBuilder.request(cacheKeyRequest)
                //设置缓存超时时间
                networkResponse = newBuilder.header(
                    "Cache-Control",
                    "public,max-age=" + cache.unit().toSeconds(cache.maxCacheTime())
                ).build()
            }
        } finally {
            // If proceed threw, the unused candidate body is closed before the exception
            // propagates.
            if (networkResponse == null && cacheCandidate != null) {
                Util.closeQuietly(cacheCandidate.body())
            }
        }

        if (cacheResponse != null) {
            // A 304 keeps the decrypted cached body with merged headers and refreshes the stored
            // headers through update. Any other reply supersedes the cached copy, whose body is
            // closed in the else branch.
            if (networkResponse != null && networkResponse.code() == HTTP_NOT_MODIFIED) {
                val response = cacheResponse.newBuilder()
                    .headers(
                        combineHeaders(
                            cacheResponse.headers(),
                            networkResponse.headers()
                        )
                    )
                    .sentRequestAtMillis(networkResponse.sentRequestAtMillis())
                    .receivedResponseAtMillis(networkResponse.receivedResponseAtMillis())
                    .cacheResponse(stripBody(cacheResponse))
                    .networkResponse(stripBody(networkResponse))
                    .build()
                networkResponse.body()?.close()

                internalCache?.trackConditionalCacheHit()
                internalCache?.update(cacheResponse, response)

                return response
            } else {
                Util.closeQuietly(cacheResponse.body())
            }
        }
        if (networkResponse == null) {
            return Response.Builder()
                .request(chain.request())
                .protocol(Protocol.HTTP_1_1)
                .code(504)
                .message("Unsatisfiable Request (only-if-cached)")
                .body(Util.EMPTY_RESPONSE)
                .sentRequestAtMillis(-1L)
                .receivedResponseAtMillis(System.currentTimeMillis())
                .build()
        }
        // put takes its key and method from the response's request, so rebinding to
        // cacheKeyRequest stores the entry under the synthetic GET URL even for a POST.
        val networkBuilder = networkResponse.newBuilder()
            .request(cacheKeyRequest)
        if (cacheResponse != null) {
            networkBuilder.cacheResponse(stripBody(cacheResponse))
        }
        networkResponse = networkBuilder
            .networkResponse(stripBody(networkResponse))
            .build()

        if (internalCache != null) {
            if (HttpHeaders.hasBody(networkResponse) && CacheStrategy.isCacheable(
                    networkResponse,
                    cacheKeyRequest
                )
            ) {
                // Offer this request to the cache.
                val cacheRequest = internalCache?.put(networkResponse)
                // Read body data
                val bodystr = networkResponse.peekBody(Long.MAX_VALUE).string()
                // Replies whose code is non-zero, or whose body is not a JSON object, are evicted
                // instead of stored.
                if (isSuccessBody(bodystr)) {
                    //记录加密后的body
                    val bodyCachedRsp = networkResponse.newBuilder()
                        .body(ResponseBody.create(MEDIA_TYPE, crypto.encrypt(bodystr)))
                        .build()
                    // cacheWritingResponse drains the encrypted body into the entry and consumes
                    // it, so the caller receives a fresh body built from the plaintext.
                    var response = cacheWritingResponse(cacheRequest, bodyCachedRsp)
                    response = response.newBuilder().body(ResponseBody.create(MEDIA_TYPE, bodystr)).build()
                    return response
                } else {
                    internalCache?.remove(cacheKeyRequest)
                }
            }

            // When the strategy gives no network request, this removal is skipped.
            if (networkRequest != null && HttpMethod.invalidatesCache(networkRequest.method())) {
                try {
                    internalCache?.remove(networkRequest);
                } catch (e: IOException) {
                    // The cache cannot be written.
                }
            }
        }
        // Both timings are measured from the start of intercept. After a hit that still went to
        // the network, both end up in one log line.
        val attachNetwork = System.currentTimeMillis()
        builder.append("attach net work use time:" + (attachNetwork - now))
        LoggerManager.d(
            "NetClient",
            builder.toString()
        )
        return networkResponse
    }

    /**
     * Returns a copy of the response without body, to be attached as cache or network response.
     */
    private fun stripBody(response: Response?): Response? {
        // Responses attached as cache or network response must have no body, so the copy drops it
        // along with any nested network response. A null response, or one without a body, is
        // returned unchanged.
        return if (response != null && response.body() != null) response.newBuilder().body(null)
            .networkResponse(null).build() else response
    }

    /**
     * Writes the response body into the cache while it is read.
     */
    @Throws(IOException::class)
    private fun cacheWritingResponse(cacheRequest: CacheRequest?, response: Response): Response {
        // A null editor means the cache declined to store the entry, and a null body sink likewise
        // leaves the response untouched.
        if (cacheRequest == null) return response
        val cacheBodyUnbuffered = cacheRequest.body()
        if (cacheBodyUnbuffered == null) return response

        val source: BufferedSource? = response.body()!!.source()
        val cacheBody: BufferedSink? = Okio.buffer(cacheBodyUnbuffered)
        // body to be save
        val cacheRequestSource =
            CacheWritingSource(source, cacheRequest, cacheBody)
        val contentType = response.header("Content-Type")
        val contentLength = if (response.body() == null) 0L else response.body()!!.contentLength()
        // The new body reads through CacheWritingSource and keeps the response's Content-Type
        // header and content length.
        val cacheResponse = response.newBuilder()
            .body(RealResponseBody(contentType, contentLength, Okio.buffer(cacheRequestSource)))
            .build()
        // read the body through so that it is written to the cache
        val responseBody: ResponseBody? = cacheResponse.body()
        // Reading to the end makes CacheWritingSource close the sink and commit the entry. The
        // returned response's body is therefore already consumed.
        responseBody?.string()
        return cacheResponse
    }

    /**
     * For a 304, cached values win for content headers, for hop-by-hop headers and for names the
     * network omits. The network's other end-to-end headers replace them. For example, cached Date
     * A with network Date B yields only Date B, while a cached Content-Type survives even if the
     * network sends another.
     */
    private fun combineHeaders(cached: Headers, network: Headers): Headers {
        val result = Headers.Builder()
        var i = 0
        val size = cached.size()
        while (i < size) {
            val fieldName = cached.name(i)
            val value = cached.value(i)
            if ("Warning".equals(fieldName, ignoreCase = true) && value.startsWith("1")) {
                i++
                continue  // Drop 100-level freshness warnings.
            }
            if (
                isContentHeader(fieldName) ||
                !isEndToEndHeader(fieldName) ||
                //cache's header
                network.get(fieldName) == null
            ) {
                Internal.instance.addLenient(result, fieldName, value)
            }
            i++
        }
        var networkIndex = 0
        val networkSize = network.size()
        while (networkIndex < networkSize) {
            val fieldName = network.name(networkIndex)
            if (!isContentHeader(fieldName) && isEndToEndHeader(fieldName)) {
                Internal.instance.addLenient(result, fieldName, network.value(networkIndex))
            }
            networkIndex++
        }
        return result.build()
    }

    /**
     * Returns true if `fieldName` is an end-to-end HTTP header.
     */
    private fun isEndToEndHeader(fieldName: String): Boolean {
        // Returns false for hop-by-hop header names, compared case-insensitively.
        return !"Connection".equals(fieldName, ignoreCase = true)
                && !"Keep-Alive".equals(fieldName, ignoreCase = true)
                && !"Proxy-Authenticate".equals(fieldName, ignoreCase = true)
                && !"Proxy-Authorization".equals(fieldName, ignoreCase = true)
                && !"TE".equals(fieldName, ignoreCase = true)
                && !"Trailers".equals(fieldName, ignoreCase = true)
                && !"Transfer-Encoding".equals(fieldName, ignoreCase = true)
                && !"Upgrade".equals(fieldName, ignoreCase = true)
    }

    /**
     * Returns true if `fieldName` is content specific and therefore should always be
     * used from cached headers.
     */
    private fun isContentHeader(fieldName: String): Boolean {
        return ("Content-Length".equals(fieldName, ignoreCase = true)
                || "Content-Encoding".equals(fieldName, ignoreCase = true)
                || "Content-Type".equals(fieldName, ignoreCase = true)
                )
    }

    /**
     * Reads OkHttp's private internalCache field by reflection. If the field is missing or
     * inaccessible, or holds another type, the result is null and caching on disk is disabled.
     */
    private fun getInternalCache(cache: okhttp3.Cache): InternalCache? {
        try {
            val internalCache = cache.javaClass.getDeclaredField("internalCache")
            internalCache.isAccessible = true
            val internalCacheObj = internalCache.get(cache)
            if (internalCacheObj is InternalCache) {
                return internalCacheObj
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * org.json's optInt gives 0 for a missing or non-numeric code, so a JSON object without code
     * also counts as success. Text that does not parse as a JSON object yields false.
     */
    private fun isSuccessBody(bodystr: String): Boolean {
        return try {
            val re = JSONObject(bodystr);
            val code = re.optInt("code")
            code == 0
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * The key request carries only GET and the resolved URL, with no headers or body, so requests
     * differ in cache key only through what the resolver puts in that URL. A resolver set in the
     * companion takes precedence over the default.
     */
    private fun buildCacheUrl(request: Request): Request {
        val builder = Request.Builder()
        val resolver = RequestUrlResolver.resolver ?: RequestUrlResolver.defaultResolver
        builder.url(resolver.resolve(request)).get()
        return builder.build()

    }
}
