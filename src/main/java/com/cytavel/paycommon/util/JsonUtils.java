/*
 * Wraps the Jackson 1.x ObjectMapper to write objects as JSON and to read JSON back into a single
 * object, a generic type or an ArrayList. Each call builds a fresh mapper, so no settings or state
 * are shared between calls. Any exception from writing or reading is printed and swallowed, and
 * the method returns null. Empty or null input also returns null, so a null result cannot tell bad
 * JSON from missing input.
 */
package com.cytavel.paycommon.util;

import android.text.TextUtils;

import java.util.ArrayList;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.type.TypeReference;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.annotate.JsonSerialize;

public class JsonUtils {
    private static final String TAG = "JsonUtils";
    
    public static String toJson(Object object) {
        if (object == null)
            return null;
        String ret = null;
        ObjectMapper mapper = new ObjectMapper();
        // NON_NULL drops null-valued properties: a bean with name="a" and id=null is written as
        // {"name":"a"}.
        mapper.setSerializationInclusion(JsonSerialize.Inclusion.NON_NULL);
        mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        try {
            ret = mapper.writeValueAsString(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
    
    /**
     * Unknown JSON properties are ignored rather than failing, so extra fields from a newer
     * payload still read into clazz.
     */
    public static <T> T fromJson(String keyAndValue, Class<T> clazz) {
        if (TextUtils.isEmpty(keyAndValue))
            return null;
        T ret = null;
        ObjectMapper mapper = new ObjectMapper();
        mapper.setSerializationInclusion(JsonSerialize.Inclusion.NON_NULL);
        mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        // An empty JSON string given for an object-typed property reads as null, and raw control
        // characters inside quoted strings are accepted instead of failing the parse.
        mapper.configure(DeserializationConfig.Feature.ACCEPT_EMPTY_STRING_AS_NULL_OBJECT, true);
        mapper.configure(JsonParser.Feature.ALLOW_UNQUOTED_CONTROL_CHARS, true);
        try {
            ret = mapper.readValue(keyAndValue, clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
    
    /**
     * This overload uses the default mapper settings, so unknown properties make the read fail and
     * return null, unlike the Class overload; T is taken from the call site unchecked.
     */
    public static <T> T fromJson(String keyAndValue, TypeReference clazz) {
        if (TextUtils.isEmpty(keyAndValue))
            return null;
        T ret = null;
        ObjectMapper mapper = new ObjectMapper();
        try {
            ret = mapper.readValue(keyAndValue, clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
    
    @SuppressWarnings("unchecked")
    public static <T> ArrayList<T> fromJsonList(String keyAndValue, Class<T> clazz) {
        if (TextUtils.isEmpty(keyAndValue))
            return null;
        ArrayList<T> ret = null;
        ObjectMapper mapper = new ObjectMapper();
        mapper.setSerializationInclusion(JsonSerialize.Inclusion.NON_NULL);
        mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        try {
            // Builds the type ArrayList of clazz so each element is bound to clazz rather than to
            // a generic map.
            ret = (ArrayList<T>) mapper.readValue(keyAndValue, mapper.getTypeFactory().constructParametricType(ArrayList.class, new Class[]{clazz}));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
}
