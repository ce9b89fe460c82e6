/*
 * Adds Jackson-based JSON conversion to Retrofit in both directions. Request bodies pass through
 * RequestConverter. It turns the body into a JSONObject and fills in common fields (action,
 * systemCode, version, token, clientId, ticket, __sysTag) when they are absent or empty. It then
 * wraps the result in an EncryptableRequestBody together with the selector and the method's
 * MustLogin flag. Responses pass through ResponseConverter. It deserializes into the type Retrofit
 * declares, treats the result as a HiResponse and reports its code and message to
 * HttpClientManager.callListeners. A parse IOException is reported to the same listeners and then
 * rethrown as DataErrorException.
 */
package com.cytavel.networking.http.core.client

import com.cytavel.android.component.logger.core.LoggerManager
import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseUrlSelector
import com.cytavel.networking.http.core.CommonInfoProvider
import com.cytavel.networking.http.core.EncryptableRequestBody
import com.cytavel.networking.http.core.HiResponse
import com.cytavel.networking.http.core.HttpClientManager
import com.cytavel.networking.http.core.RawResponseHolder
import com.cytavel.networking.http.exception.DataErrorException
import okhttp3.RequestBody
import okhttp3.ResponseBody
import org.codehaus.jackson.JsonParser
import org.codehaus.jackson.map.DeserializationConfig
import org.codehaus.jackson.map.ObjectMapper
import org.codehaus.jackson.map.annotate.JsonSerialize
import org.codehaus.jackson.type.TypeReference
import org.json.JSONObject
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.support.MustLogin
import java.io.IOException
import java.lang.reflect.Type

class JsonConverterFactory(
    private val provider: BaseUrlSelector,
    private val authInfoProvider: CommonInfoProvider
) : Converter.Factory() {
    companion object Factory {
        fun create(provider: BaseUrlSelector, authInfoProvider: CommonInfoProvider): Converter.Factory {
            return JsonConverterFactory(provider, authInfoProvider)
        }
    }

    /**
     * Every response type gets a ResponseConverter, whatever its annotations. This factory never
     * returns null to let another converter handle the type.
     */
    override fun responseBodyConverter(
        type: java.lang.reflect.Type,
        annotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, *> {
        return ResponseConverter<Any>(type, provider)
    }

    override fun requestBodyConverter(
            type: Type,
            parameterAnnotations: Array<out Annotation>,
            methodAnnotations: Array<out Annotation>,
            retrofit: Retrofit
    ): Converter<*, RequestBody> {
        // Only the first MustLogin annotation on the method counts. Without one, the body is built
        // with requireLogin set to false.
        val mustLogin = methodAnnotations.filterIsInstance<MustLogin>().firstOrNull()
        return RequestConverter<Any>(provider, authInfoProvider, mustLogin?.value ?: false)
    }

    class ResponseConverter<T>(
        private val type: Type,
        private val provider: BaseUrlSelector
    ) : Converter<ResponseBody, T> {

        /**
         * Each converter instance owns its own mapper, which is configured once in init.
         */
        private val mapper = ObjectMapper()

        /**
         * Unknown JSON fields are ignored, and an empty string for an object-typed field becomes
         * null. Raw control characters inside strings are accepted instead of failing the parse.
         */
        init {
            mapper.setSerializationInclusion(JsonSerialize.Inclusion.NON_NULL)
            mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            mapper.configure(
                DeserializationConfig.Feature.ACCEPT_EMPTY_STRING_AS_NULL_OBJECT,
                true
            )
            mapper.configure(JsonParser.Feature.ALLOW_UNQUOTED_CONTROL_CHARS, true)
        }


        override fun convert(value: ResponseBody): T? {
            // The raw response is fetched before parsing, so the success path and the failure path
            // both give the same raw response to listeners.
            val response = RawResponseHolder.get()
            return try {
                // The anonymous TypeReference returns the type Retrofit declares. Jackson
                // therefore builds the full generic target, such as a HiResponse with a typed
                // payload, rather than a plain map.
                val t: Any? = mapper.readValue(
                        value.charStream(),
                        object : TypeReference<Any>() {
                            override fun getType(): java.lang.reflect.Type {
                                return this@ResponseConverter.type
                            }
                        })
                val data = t as HiResponse<*>
                // The safe call skips null entries in the listener list. Each listener receives
                // the selector URL, an empty string, the response code as text, the message and 0.
                HttpClientManager.callListeners
                        .forEach { it?.onResponse(response, provider.url(), "", data.code.toString(), data.msg, 0) }
                t as T
            } catch (e: IOException) {
                HttpClientManager.callListeners
                        .forEach { it?.onException(response.request(), response, provider.url(), "", 0, e) }
                LoggerManager.e("NetClient", "action ->  数据解析失败")
                throw DataErrorException(e.message)
            }
        }
    }

    /**
     * Builds one request body per call. Values the caller already set win over the common
     * parameters, and requireLogin is fixed per Retrofit method by the factory.
     */
    class RequestConverter<T : Any>(
            private val provider: BaseUrlSelector,
            private val authInfoProvider: CommonInfoProvider,
            private val requireLogin: Boolean
    ) :
            Converter<T, RequestBody> {

        private val mapper = ObjectMapper()
        override fun convert(value: T): RequestBody? {
            return convertRequest(value)
        }
        init {
            mapper.setSerializationInclusion(JsonSerialize.Inclusion.NON_NULL)
            mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false)
        }

        /**
         * The action comes from the ActionValue annotation on the body's runtime class. A
         * JSONObject or String body carries no such annotation, so action is null, and org.json
         * treats putting null as removing the key.
         */
        private fun addActionParam(requestJson: JSONObject, value: T) {
            if (isParamMissing("action", requestJson)) {
                val actionValue = value.javaClass.getAnnotation(ActionValue::class.java)
                val action = actionValue?.value
                LoggerManager.d("SignConverter,autoWireBasicParameter,", "action == $action")
                requestJson.put("action", action)
            }
        }

        private fun addCommonParams(requestJson: JSONObject, value: T) {
            LoggerManager.d("SignConverter,autoWireBasicParameter,before ", "requestJson == $requestJson")

            // Each field is filled only when isParamMissing reports it absent or empty. Every
            // source is read at conversion time, so a config change shows up in the next request.
            addActionParam(requestJson, value)
            if (isParamMissing("systemCode", requestJson)) {
                val systemCode = HttpClientManager.config.platformId
                LoggerManager.d("SignConverter,autoWireBasicParameter,", "systemCode == $systemCode")
                requestJson.put("systemCode", systemCode)
            }
            if (isParamMissing("version", requestJson)) {
                val version = HttpClientManager.getVersionName()
                LoggerManager.d("SignConverter,autoWireBasicParameter, ", "version == $version")
                requestJson.put("version", version)
            }
            // The "token" field is filled from infoProvider.getChannel(), "clientId" from name and
            // "ticket" from version.
            if (isParamMissing("token", requestJson)) {
                val token = HttpClientManager.config.infoProvider.getChannel()
                LoggerManager.d("SignConverter,autoWireBasicParameter,", "token ==  $token")
                requestJson.put("token", token)
            }

            if (isParamMissing("clientId", requestJson)) {
                val clientId = (HttpClientManager.config.infoProvider.getName())
                LoggerManager.d("SignConverter,autoWireBasicParameter,", "clientId ==  $clientId")
                requestJson.put("clientId", clientId)
            }

            if (isParamMissing("ticket", requestJson)) {
                val ticket = (HttpClientManager.config.infoProvider.getVersion())
                LoggerManager.d("SignConverter,autoWireBasicParameter ", "ticket == $ticket")
                requestJson.put("ticket", ticket)
            }

            // config.serviceName may be null. Putting null leaves the key absent instead of
            // storing a null value.
            if (isParamMissing("__sysTag", requestJson)) {
                val tag: String? = HttpClientManager.config.serviceName
                LoggerManager.d("SignConverter,autoWireBasicParameter, ", "__sysTag == $tag")
                requestJson.put("__sysTag", tag)
            }

            LoggerManager.d("NetClient,SignConverter,autoWireBasicParameter,after ", "requestJson == $requestJson")
        }

        private fun isParamMissing(parameterKey: String, requestJson: JSONObject): Boolean {
            // For example, {"version":""} counts as missing and is overwritten, while
            // {"version":"0"} is kept. For an absent key, optString returns an empty string as
            // well.
            val isEmpty = !requestJson.has(parameterKey) || requestJson.optString(parameterKey).isEmpty()
            if (!isEmpty) {
                LoggerManager.d("SignConverter,checkJsonParameter ", "parameterKey is $parameterKey,value is ${requestJson.optString(parameterKey)}")
            }
            return isEmpty
        }


        fun convertRequest(value: T): RequestBody {
            return try {
                // A JSONObject body is changed in place, so the caller's object gains the common
                // fields. A String must hold the text of a JSON object. Any other value is
                // serialized by Jackson without null fields and then parsed again.
                val requestJson = when (value) {
                   is JSONObject   ->  value
                    is String -> {
                        JSONObject(value)
                    }
                    else -> {
                        val string = mapper.writeValueAsString(value)
                        JSONObject(string)
                    }
                }
                addCommonParams(
                        requestJson,
                        value
                )
                // These reads happen after addCommonParams, so they see the filled values. The
                // fallbacks below apply only when a filled value was null and so never stored. For
                // example, a null getChannel() sends authInfoProvider.getChannel() as the token
                // instead.
                val systemCode = requestJson.optString("systemCode")
                val token = if (requestJson.has("token")) requestJson.getString("token") else authInfoProvider.getChannel()
                val clientId = if (requestJson.has("clientId")) requestJson.getString("clientId") else authInfoProvider.getName()
                // Unlike token and clientId, a missing ticket falls back to an empty string rather
                // than to a provider value.
                val ticket = if (requestJson.has("ticket")) requestJson.getString("ticket") else ""
                val strContent = requestJson.toString()
                val action = requestJson.optString("action")
                EncryptableRequestBody(
                        provider,
                        token,
                        clientId,
                        ticket,
                        systemCode,
                        strContent,
                        action,
                        requireLogin
                )
            } catch (e: IOException) {
                // Jackson serialization failures surface as DataErrorException carrying the
                // original message.
                throw DataErrorException(e.message)
            }

        }
    }
}
