/*
 * Converts between objects and JSON with a Jackson 1.x ObjectMapper, building a new mapper for
 * every call. Each method logs errors and returns null instead of throwing, so null means either
 * empty input or a failed conversion.
 */
package com.talrelia.cknetworking.util;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.codehaus.jackson.type.TypeReference;

public class JsonUtils {

    private static final String TAG = "JsonUtils";

    public static String toJson(Object obj) {
        if (obj == null) return null;
        ObjectMapper mapper = new ObjectMapper();
        // Fields whose value is null are left out of the output.
        mapper.setSerializationInclusion(JsonSerialize.Inclusion.NON_NULL);
        mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        String str = null;
        try {
            str = mapper.writeValueAsString(obj);
        } catch (Exception e) {
            Log.e(TAG, "obj to json", e);
        }
        return str;
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        if(TextUtils.isEmpty(json)) {
            return null;
        }
        ObjectMapper mapper = new ObjectMapper();
        mapper.setSerializationInclusion(JsonSerialize.Inclusion.NON_NULL);
        mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        // Unknown JSON properties are skipped, an empty string is read as a null object, and raw
        // control characters inside strings are accepted instead of failing.
        mapper.configure(DeserializationConfig.Feature.ACCEPT_EMPTY_STRING_AS_NULL_OBJECT, true);
        mapper.configure(JsonParser.Feature.ALLOW_UNQUOTED_CONTROL_CHARS, true);
        T object = null;
        try {
            object = mapper.readValue(json, clazz);
        } catch (Exception e) {
            Log.e(TAG, "json to obj", e);
        }
        return object;
    }
    /**
     * The result is cast unchecked to T, so a wrong target type fails only where the caller uses
     * the value.
     */
    public static <T> T fromJson(String json, TypeReference type) {
        if(TextUtils.isEmpty(json)) {
            return null;
        }
        // This mapper keeps Jackson's defaults, so unlike the Class overload an unknown property
        // makes parsing fail, which logs and returns null.
        ObjectMapper objectMapper = new ObjectMapper();
        T t = null;
        try {
            t = objectMapper.readValue(json, type);
        } catch (Exception e) {
            Log.e(TAG, "json to obj for TypeReference ", e);
        }
        return t;
    }

    public static <T> ArrayList<T> fromJsonList(String json, Class<T> clazz) {
        if(TextUtils.isEmpty(json)) {
            return null;
        }
        ObjectMapper mapper = new ObjectMapper();
        mapper.setSerializationInclusion(JsonSerialize.Inclusion.NON_NULL);
        mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        ArrayList<T> list = null;
        try {
            // Builds the ArrayList-of-clazz type so that elements are bound to clazz rather than
            // to generic maps.
            list = mapper.readValue(json, mapper.getTypeFactory().constructParametricType(ArrayList.class, clazz));
        } catch (Exception e) {
            Log.e(TAG, "json to obj list", e);
        }
        return list;
    }

}
