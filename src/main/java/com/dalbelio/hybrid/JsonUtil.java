/*
 * Converts between objects and JSON with the codehaus Jackson ObjectMapper, creating a new mapper
 * on every call and returning null instead of throwing when conversion fails.
 */
package com.dalbelio.hybrid;

import org.codehaus.jackson.type.TypeReference;
import org.codehaus.jackson.map.ObjectMapper;

public class JsonUtil {

    public static String toJson(Object object){
        ObjectMapper mapper = new ObjectMapper();
        String result = null;
        try {
            result = mapper.writeValueAsString(object);
        } catch (Exception e) {
            // The failure is only printed; callers get null, which HybridUtils then concatenates
            // into the script as the text null.
            e.printStackTrace();
        }
        return result;
    }

    public static <T> T fromJson(String json, Class<T> clazz){
        ObjectMapper mapper = new ObjectMapper();
        T object = null;
        try {
            // Any parse error is swallowed silently and yields null.
            object = mapper.readValue(json,clazz);
        } catch (Exception e) {

        }
        return object;
    }

    public static <T> T fromJson(String json, TypeReference<T> ref){
        ObjectMapper mapper = new ObjectMapper();
        T object = null;
        try {
            object = mapper.readValue(json,ref);
        } catch (Exception e) {

        }
        return object;
    }


}
