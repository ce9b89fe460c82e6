/*
 * Converts objects to and from JSON strings with the Jackson 1 ObjectMapper, making a fresh mapper
 * on each call. Serialisation leaves out null fields. Both methods print any error and return null
 * instead of throwing.
 */
package com.dalbelio.module.pay.util;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.annotate.JsonSerialize;

public class JSONUtils {
    public static String toJson(final Object object) {
        ObjectMapper mapper=new ObjectMapper();
        mapper.setSerializationInclusion(JsonSerialize.Inclusion.NON_NULL);
        String json=null;
        try {
            json = mapper.writeValueAsString(object);
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * A null result can mean malformed JSON or a type mismatch; callers cannot tell which.
     */
    public static <T> T fromJson(final String json, final Class<T> clazz) {
        final ObjectMapper mapper=new ObjectMapper();
        mapper.setSerializationInclusion(JsonSerialize.Inclusion.NON_NULL);
        T t=null;
        try {
            t = mapper.readValue(json, clazz);
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return t;
    }
}
