/*
 * Turns the fields declared directly on a subclass into a flat array of field names and field
 * values, for use as key-value log tags. dumpFields walks getClass().getDeclaredFields() and
 * passes each name to readFieldValue, which looks the field up again by name, makes it accessible
 * and turns its value into a string. Inherited fields are not included.
 */
package com.cytavel.log;

import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Field;

/**
 * @description 可将自身字段导出为字段名、字段值交替排列的数组的 Events
 */

public abstract  class LoggableEvents {
    private static final String TAG = "LogEvents";

    public String[] dumpFields(){
        try {
            Field[] declaredFields = getClass().getDeclaredFields();
            String[] kvTags = null;
            if(declaredFields != null && declaredFields.length > 0){
                int fieldCount = declaredFields.length;
                // Each field takes two slots, so a class with 3 fields gives 6 entries, with the
                // name at i*2 and the value at i*2+1.
                int keyValueCount = fieldCount * 2;
                kvTags = new String[keyValueCount];
                for (int i = 0; i < declaredFields.length; i++) {
                    Field f = declaredFields[i];
                    String name = f.getName();
                    String value = readFieldValue(this, name);
                    kvTags[i * 2] = name;
                    kvTags[i * 2 + 1] = TextUtils.isEmpty(value) ? "" : value;
                }
            }
            // This stays null when the class declares no fields, and any exception also makes the
            // method return null.
            return kvTags;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    private String readFieldValue(Object t, String fieldName){
        try {
            Field declaredField = t.getClass().getDeclaredField(fieldName);
            declaredField.setAccessible(true);
            Object value = declaredField.get(t);
            if(value != null){
                return value.toString();
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return null;
    }
}
