/*
 * Converts Retrofit call arguments into JSON request bodies and JSON responses into typed results.
 * requestBodyConverter reads the method's MustLogin flag and hands it to a RequestConverter, which
 * turns the argument into a JSONObject, merges extension fields, fills any missing or empty base
 * parameters from NetworkConfig, HttpClientManager and CommonInfoProvider, and wraps the result in
 * an EncryptableRequestBody. ResponseConverter parses the body into the declared return type with
 * Jackson, reads action, start time and cache flag from headers of the response held in
 * RawResponseHolder, and reports success or parse failure to every listener in
 * HttpClientManager.callListeners.
 */
package com.cytavel.networking.http.core

import com.cytavel.android.component.logger.core.LoggerManager
import com.cytavel.networking.util.ExtensionJsonMerger
import com.cytavel.networking.http.exception.DataErrorException

import java.io.IOException
import java.lang.reflect.Type

import okhttp3.RequestBody
import okhttp3.ResponseBody

import org.codehaus.jackson.JsonParser
import org.codehaus.jackson.map.DeserializationConfig
import org.codehaus.jackson.map.ObjectMapper
import org.codehaus.jackson.map.annotate.JsonSerialize
import org.codehaus.jackson.type.TypeReference
import org.json.JSONException
import org.json.JSONObject

import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.support.MustLogin

/**
 * 自定义 Retrofit Converter
 *
 */
class NetConverterFactory
(private val provider: BaseUrlSelector, private val authInfoProvider: CommonInfoProvider,private val config:NetworkConfig) : Converter.Factory() {


    // Returns a converter for every argument type; the flag defaults to false and, if several
    // MustLogin annotations are present, the last one seen decides.
    override fun requestBodyConverter(type: Type, parameterAnnotations: Array<Annotation>, methodAnnotations: Array<Annotation>, retrofit: Retrofit): Converter<*, RequestBody>? {
        //获取方法的注解
        var requiresLogin = false
        for (annotation in methodAnnotations) {
            if(annotation is MustLogin){
                requiresLogin = annotation.value

            }
        }
        return RequestConverter<Any>(provider, authInfoProvider, requiresLogin,config)
    }

    // Returns a ResponseConverter for any return type, so the declared type is checked only later
    // by the cast in parseResponse.
    override fun responseBodyConverter(type: Type, annotations: Array<Annotation>, retrofit: Retrofit): Converter<ResponseBody, *> {
        //获取方法的返回值的实际类型class
        return ResponseConverter<Any>(type, provider)
    }


    /**
     * 响应数据的转换器
     *
     * @param <T> 指定真实返回对象类型
     */
    internal class ResponseConverter<T>
    (private val returnType: Type, private val provider: BaseUrlSelector) : Converter<ResponseBody, T> {


        private val objectMapper: ObjectMapper

        /**
         * Lenient parsing: unknown fields are ignored, an empty string maps to a null object, and
         * raw control characters inside strings are accepted.
         */
        init {
            objectMapper = ObjectMapper()
            objectMapper.setSerializationInclusion(JsonSerialize.Inclusion.NON_NULL)
            objectMapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            objectMapper.configure(DeserializationConfig.Feature.ACCEPT_EMPTY_STRING_AS_NULL_OBJECT, true)
            objectMapper.configure(JsonParser.Feature.ALLOW_UNQUOTED_CONTROL_CHARS, true)

        }


        /**
         * 将服务器的响应数据转换为返回类型
         */
        override fun convert(o: ResponseBody): T {
            return parseResponse(o)
        }

        fun parseResponse(value: ResponseBody): T {
            // The headers come from the response in RawResponseHolder, not from the body; both
            // headers must be present or the !! throws NullPointerException before any listener is
            // told.
            val response = RawResponseHolder.get()
            val action = response.header("inner_action")!!
            val startTime = response.header("inner_start_time")!!

            try {
                //解析数据
                val returnObject = objectMapper.readValue<T>(value.charStream(), object : TypeReference<T>() {
                    override fun getType(): Type {
                        return returnType
                    }
                })
                // The return type must be a HiResponse subtype; a ClassCastException here is not
                // an IOException, so the catch below does not handle it.
                val hiResponse = returnObject as HiResponse<*>


                //标记是否为缓存响应
                val kdFromNet = response.header("cacheResponse")
                // Only the exact header value "true" marks a cached response; a missing header or
                // any other value sets cache to false.
                if("true" == kdFromNet){
                    hiResponse.cache = true;
                }else{
                    hiResponse.cache = false;
                }

                //通知请求监听器
                for (callListener in HttpClientManager.callListeners) {
                    // Elapsed time is now minus the start header, e.g. start 1000 and clock 1250
                    // give 250; null listener entries are skipped.
                    callListener?.onResponse(response, provider.url(), action, hiResponse.code.toString(), hiResponse.msg, System.currentTimeMillis() - java.lang.Long.parseLong(startTime))
                }
                return returnObject
            } catch (e: IOException) {
                for (callListener in HttpClientManager.callListeners) {
                    callListener?.onException(response.request(), response, provider.url(), action, System.currentTimeMillis() - java.lang.Long.parseLong(startTime), e)
                }
                LoggerManager.e("NetClient", "action -> $action 数据解析失败")
                throw DataErrorException(e.message)
            }

        }

    }

    /**
     * 请求数据的转换器
     *
     *
     * requestEntity 请求参数的实体
     */
    internal class RequestConverter<T>(private val provider: BaseUrlSelector, private val authInfoProvider: CommonInfoProvider, private val requiresLogin: Boolean,private val config:NetworkConfig) : Converter<T, RequestBody> {

        private val objectMapper: ObjectMapper

        init {
            objectMapper = ObjectMapper()
            // Serializes entities with NON_NULL, so null bean fields are left out of the JSON and
            // later count as missing in isParameterMissing.
            objectMapper.setSerializationInclusion(JsonSerialize.Inclusion.NON_NULL)
            objectMapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false)
        }

        override fun convert(o: T): RequestBody? {

            return toRequestBody(o)
        }

        fun toRequestBody(requestEntity:T): RequestBody? {
            try {
                var requestJson: JSONObject;
                when {
                    // A JSONObject argument is used as is, so the filling below changes the
                    // caller's object; a String is parsed; any other object goes through Jackson
                    // and back.
                    requestEntity is JSONObject -> requestJson = requestEntity as JSONObject
                    requestEntity is String -> requestJson = JSONObject(requestEntity as String)
                    else -> requestJson = JSONObject(objectMapper.writeValueAsString(requestEntity))

                }

                //拼接扩展参数
                var configFactory = config?.eventListenerFactory
                if(configFactory!=null){
                    // Merging before the base parameters are filled means values from getJsonBody
                    // count as present and are not replaced.
                    requestJson = ExtensionJsonMerger.combineJson(requestJson, configFactory!!.getJsonBody())
                }

                autoWireBasicParameters(requestJson, requestEntity)


                //设置必要参数
                val systemCode = requestJson.optString("systemCode")
                // autoWireBasicParameters has already put token and clientId, so the provider
                // fallbacks here only apply when that put stored nothing, such as a null value,
                // which org.json treats as removing the key.
                var token: String? = ""
                if (requestJson.has("token"))
                    token = requestJson.getString("token")
                else token = authInfoProvider.getChannel()
                var clientId: String? = ""
                if (requestJson.has("clientId"))
                    clientId = requestJson.getString("clientId")
                else clientId = authInfoProvider.getName()
                // ticket stays empty rather than falling back when the key is absent.
                var ticket = ""
                if (requestJson.has("ticket"))
                    ticket = requestJson.getString("ticket")
                val value = requestJson.toString()

                val action = requestJson.optString("action")

                // The MustLogin flag fills the encrypted parameter; value is the fully filled JSON
                // text.
                return EncryptableRequestBody(provider, token, clientId, ticket, systemCode, value, action, requiresLogin)

            } catch (e: IOException) {
                throw DataErrorException(e.message)
            }

        }



        /**
         * 填写 action参数
         *
         * @param requestJson
         */
        private fun addActionParameter(requestJson: JSONObject, requestEntity: T) {
            // When action is missing it comes from the entity class's ActionValue annotation;
            // without the annotation null is put, which removes the key, so optString later yields
            // empty.
            if (isParameterMissing("action", requestJson)) {
                val annotation = (requestEntity as Any).javaClass.getAnnotation<ActionValue>(ActionValue::class.java)
                val action = if (annotation != null) annotation!!.value else null
                LoggerManager.i("SignConverter,autoWireBasicParameter,", "action == $action")
                requestJson.put("action", action)
            }
        }

        /**
         * 自动填入基本参数
         * @param requestJson 请求Body(JSONObject)
         * @param requestEntity 请求Body(JavaBean)
         * @throws JSONException json exception
         */
        @Throws(JSONException::class)
        private fun autoWireBasicParameters(requestJson: JSONObject, requestEntity: T) {

            // Filling order is action, systemCode, version, token, clientId, ticket, __sysTag;
            // each is set only when missing or empty, so caller values win, and logs mask token
            // and ticket.
            LoggerManager.i("SignConverter,autoWireBasicParameter,before ", "requestJson == ${maskSecrets(requestJson)}")


            //设置action
            addActionParameter(requestJson, requestEntity)

            //设置systemCode
            if (isParameterMissing("systemCode", requestJson)) {
                val systemCode = config.platformId
                LoggerManager.i("SignConverter,autoWireBasicParameter,", "systemCode == $systemCode")
                requestJson.put("systemCode", systemCode)
            }

            //设置version
            if (isParameterMissing("version", requestJson)) {
                val versionName = HttpClientManager.getVersionName()
                LoggerManager.i("SignConverter,autoWireBasicParameter, ", "version == $versionName")
                requestJson.put("version", versionName)
            }


            //设置token(默认是 channel)
            if (isParameterMissing("token", requestJson)) {
                val channel = authInfoProvider.getChannel()
                LoggerManager.i("SignConverter,autoWireBasicParameter,", "token ==  ***")
                requestJson.put("token", channel)
            }

            //设置clientId
            if (isParameterMissing("clientId", requestJson)) {
                val name = authInfoProvider.getName()
                LoggerManager.i("SignConverter,autoWireBasicParameter,", "clientId ==  $name")
                requestJson.put("clientId", name)
            }


            //设置ticket
            if (isParameterMissing("ticket", requestJson)) {
                val version = authInfoProvider.getVersion()
                LoggerManager.i("SignConverter,autoWireBasicParameter ", "ticket == ***")
                requestJson.put("ticket", version)
            }

            //设置__sysTag
            if (isParameterMissing("__sysTag", requestJson)) {
                val serviceName = config.serviceName
                LoggerManager.i("SignConverter,autoWireBasicParameter, ", "__sysTag == $serviceName")
                requestJson.put("__sysTag", serviceName)
            }


            LoggerManager.i("NetClient,SignConverter,autoWireBasicParameter,after ", "requestJson == ${maskSecrets(requestJson)}")

        }


        /**
         * 判断json里面 key为 parameterKey 的值是否缺失或为 ""
         *
         * @param parameterKey
         * @param requestJson
         * @return true ：缺少该参数，false: 已包含该参数
         */
        private fun isParameterMissing(parameterKey: String, requestJson: JSONObject): Boolean {
            // 是否缺少参数
            var isParameterMiss = false
            // A key counts as missing when absent or when its string form is empty; e.g.
            // {"version":""} is missing, while {"version":0} is present as "0".
            isParameterMiss = if (requestJson.has(parameterKey)) {
                val optString = requestJson.optString(parameterKey)
                val isEmpty = optString.isEmpty()
                isEmpty
            } else {
                true
            }

            // Present values are logged, with token and ticket shown as ***.
            if (!isParameterMiss) {
                val loggedValue = if (isSecretKey(parameterKey)) "***" else requestJson.optString(parameterKey)
                LoggerManager.i("SignConverter,checkJsonParameter ", "parameterKey is $parameterKey,value is $loggedValue")
            }
            return isParameterMiss
        }

        // token、ticket 属于凭证，日志中只输出掩码
        private fun isSecretKey(key: String): Boolean = key == "token" || key == "ticket"

        private fun maskSecrets(requestJson: JSONObject): String {
            // Masks a copy made by round-tripping through toString, so the request JSON itself
            // keeps the real credentials.
            val copy = JSONObject(requestJson.toString())
            if (copy.has("token")) copy.put("token", "***")
            if (copy.has("ticket")) copy.put("ticket", "***")
            return copy.toString()
        }
    }

    companion object Factory {

        /**
         * 构造工厂
         */
        fun create(provider: BaseUrlSelector, authInfoProvider: CommonInfoProvider,config: NetworkConfig): Converter.Factory {
            // Builds the factory; the three arguments are shared by every converter it creates.
            return NetConverterFactory(provider, authInfoProvider,config)
        }
    }

}
