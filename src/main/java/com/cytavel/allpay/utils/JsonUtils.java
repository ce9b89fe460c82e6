/*
 * Jackson 1.x wrappers that turn objects into JSON and parse JSON into a class, a TypeReference or
 * a typed ArrayList. Each call builds its own ObjectMapper, so no mapper state is shared between
 * calls. Every method catches parse or write errors, prints the stack trace and returns null, so
 * callers must null-check the result.
 */
package com.cytavel.allpay.utils;

import android.text.TextUtils;

import java.util.ArrayList;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.annotate.JsonSerialize;

public class JsonUtils {

    private static final String TAG = "JsonUtils";

    public static String toJson(Object object) {
        // A null object yields null, not the JSON text "null".
        if (object == null) {
            return null;
        }

        ObjectMapper mapper = new ObjectMapper();
        // Leaves fields whose value is null out of the output instead of writing them as null.
        mapper.setSerializationInclusion(JsonSerialize.Inclusion.NON_NULL);
        mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        String str = null;
        // If serialization throws, str stays null and that is returned.
        try {
            str = mapper.writeValueAsString(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    public static <T> T fromJson(String string, Class<T> clazz) {
        // Null or "" returns null without invoking the parser.
        if (TextUtils.isEmpty(string)) {
            return null;
        }

        ObjectMapper mapper = new ObjectMapper();
        mapper.setSerializationInclusion(JsonSerialize.Inclusion.NON_NULL);
        // Properties in the JSON that the target class lacks are skipped instead of failing the
        // whole parse.
        mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        // An empty JSON string given where an object is expected is read as null.
        mapper.configure(DeserializationConfig.Feature.ACCEPT_EMPTY_STRING_AS_NULL_OBJECT, true);
        // Lets raw control characters such as a newline appear inside quoted strings without a
        // parse error.
        mapper.configure(JsonParser.Feature.ALLOW_UNQUOTED_CONTROL_CHARS, true);
        T t = null;
        try {
            t = mapper.readValue(string, clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return t;
    }

    /**
     * Uses a mapper with default settings, so an unknown property makes readValue throw, and the
     * method then returns null.
     */
    public static <T> T fromJsonType(String string, org.codehaus.jackson.type.TypeReference typeReference) {
        if (TextUtils.isEmpty(string)) {
            return null;
        }

        ObjectMapper mapper = new ObjectMapper();
        T t = null;
        try {
            t = mapper.readValue(string, typeReference);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return t;
    }

    public static <T> ArrayList<T> fromJsonList(String string, Class<T> clazz) {
        if (TextUtils.isEmpty(string)) {
            return null;
        }

        ArrayList<T> arrayList = null;
        ObjectMapper mapper = new ObjectMapper();
        mapper.setSerializationInclusion(JsonSerialize.Inclusion.NON_NULL);
        mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        try {
            // Builds the ArrayList<clazz> type so the elements come back as clazz instances rather
            // than generic maps.
            arrayList = (ArrayList<T>) mapper.readValue(string, mapper.getTypeFactory().constructParametricType(ArrayList.class, new Class[]{clazz}));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return arrayList;
    }

}
