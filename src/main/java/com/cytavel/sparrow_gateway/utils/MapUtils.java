/*
 * Typed lookups over raw maps that never throw on a null map or a value of the wrong type,
 * returning an empty string, a fresh empty list or map, null, or a caller default instead;
 * getIntegerValue builds on getNumber, and put skips null keys or values.
 */
package com.cytavel.sparrow_gateway.utils;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapUtils {
    public static boolean isEmpty(Map map) {
        if(map instanceof Map){
            return map.size() == 0;
        }
        return true;

    }

    public static String getStringValue(Map map, String key) {
        if(map != null){
            Object value = map.get(key);
            if(value != null){
                return value.toString();
            }
        }
        return "";
    }

    public static List getListValue(Map map, String key){
        if(map != null){
            Object value = map.get(key);
            if(value instanceof List){
                return (List)value;
            }
        }
        return new ArrayList();
    }

    public static Map getMapValue(Map map, String key){
        if(map != null){
            Object value = map.get(key);
            if(value instanceof Map){
                return (Map)value;
            }
        }
        return new HashMap();
    }

    public static Number getNumber(Map map, String key){
        if(map != null){
            Object value = map.get(key);
            if(value != null){
                if(value instanceof Number){
                    return (Number)value;
                }else if(value instanceof String){
                    String itemStr = (String)value;
                    try {
                        // Parsing uses the default locale and stops at the first character it
                        // cannot use, so "12abc" gives 12, and in an English locale "3.5" gives a
                        // Double; text with no leading number is logged and yields null.
                        return NumberFormat.getInstance().parse(itemStr);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return null;
    }

    public static Integer getIntegerValue(Map map, String key, Integer defaultVal){
        Number number = getNumber(map,key);
        if(number == null) return defaultVal;
        if(number instanceof Integer) return (Integer)number;
        // Other number types go through intValue, so 3.7 becomes 3.
        return number.intValue();
    }

    public static void put(Map map,Object key,Object value){
        // A null map throws NullPointerException, but only when both key and value are set.
        if(key != null && value != null){
            map.put(key,value);
        }
    }
}
