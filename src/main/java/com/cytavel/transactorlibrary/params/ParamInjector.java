/*
 * Copies call arguments into fields of an object by matching ParamType values: buildParamMap pairs
 * each ParamType on the named method's parameters with the passed arguments, findParamFields
 * collects the target's ParamType fields, and inject assigns every field whose value is a key in
 * that map. Errors during lookup or assignment are printed and skipped, so a field that fails
 * keeps its old value.
 */
package com.cytavel.transactorlibrary.params;

import android.text.TextUtils;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ParamInjector {


    /**
     * Static and synchronized, so all injections share one class-wide lock; a null targetObj
     * yields no fields and is returned as is.
     */
    public static final synchronized <T> T inject(Class targetClass,
                                                  String targetMethodName, T targetObj, Object... params) {
        Map<String, Object> paramsMap = buildParamMap(targetClass, targetMethodName, params);
        List<Field> fields = findParamFields(targetObj);

        if (fields != null) {
            for (Field field : fields) {
                if (field == null) {
                    continue;
                }

                try {
                    field.setAccessible(true);

                    ParamType paramType = field.getAnnotation(ParamType.class);

                    String type = paramType.value();

                    // A key mapped to a null argument still matches, so the field is set to null;
                    // keys with no matching field are ignored.
                    if (paramsMap != null && paramsMap.containsKey(type)) {
                        try {
                            field.set(targetObj, paramsMap.get(type));

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return targetObj;
    }

    private static final List<Field> findParamFields(Object target) {
        if (target == null) {
            return null;
        }

        List<Field> paramTypeFields = new ArrayList<>();

        // getDeclaredFields covers only the runtime class itself, so ParamType fields inherited
        // from a superclass are never injected.
        Field[] fields = target.getClass().getDeclaredFields();
        if (fields != null) {
            for (Field field : fields) {
                if (field != null) {
                    Annotation[] annotations = field.getAnnotations();
                    if (annotations != null) {
                        if (field.isAnnotationPresent(ParamType.class)) {
                            paramTypeFields.add(field);
                        }
                    }
                }
            }
        }
        return Collections.unmodifiableList(paramTypeFields);
    }

    private static final Map<String, Object> buildParamMap(
            Class targetClass, String targetMethodName, Object... params) {
        Map<String, Object> paramsMap = new HashMap<>();
        // With no class or no method name the map stays empty, so inject sets nothing.
        if (targetClass == null || TextUtils.isEmpty(targetMethodName)) {
            return paramsMap;
        }
        try {
            // getMethods returns public methods, inherited ones included; every overload with the
            // given name is scanned, and a later overload overwrites keys set by an earlier one.
            Method[] methods = targetClass.getMethods();
            if (methods != null && methods.length > 0) {
                for (Method method : methods) {
                    if (method != null && !TextUtils.isEmpty(method.getName())) {
                        if (method.getName().equals(targetMethodName)) {
                            Annotation[][] paramsAnnotationArray = method.getParameterAnnotations();
                            int paramIndex = 0;
                            if (paramsAnnotationArray != null) {
                                for (int i = 0; i < paramsAnnotationArray.length; i++) {
                                    Annotation[] paramsAnnotations = paramsAnnotationArray[i];
                                    if (paramsAnnotations != null && paramsAnnotations.length > 0) {
                                        for (Annotation paramsAnnotation : paramsAnnotations) {
                                            if (paramsAnnotation != null && paramsAnnotation instanceof ParamType) {
                                                ParamType paramType = (ParamType) paramsAnnotation;
                                                // paramIndex counts ParamType annotations, not
                                                // parameter positions: for m(String a,
                                                // @ParamType("b") String b) with params ("x", "y"),
                                                // key "b" gets "x". Too few params throws
                                                // ArrayIndexOutOfBoundsException, caught below,
                                                // leaving only the keys put so far.
                                                paramsMap.put(paramType.value(), params[paramIndex]);
                                                paramIndex++;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Collections.unmodifiableMap(paramsMap);
    }
}
