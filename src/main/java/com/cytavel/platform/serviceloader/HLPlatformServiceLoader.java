/*
 * Registry of implementation classes found through annotations: generated code run from the static
 * block can call put, which files each class by annotation type and key and parses its annotation
 * values as JSON. getPlatformService returns every registered implementation for an annotation,
 * and getSourceWithHLServiceLoader narrows that to classes assignable to a given type, keyed by
 * one annotation field. initialize reads a shared-preference flag that can switch lookups off
 * unless a debug argument forces them. Each keyed lookup reports success or failure as a tracked
 * event.
 */
package com.cytavel.platform.serviceloader;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.cytavel.hiubt.HiUbtManager;
import com.cytavel.hiubt.event.UbtEvent;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HLPlatformServiceLoader<T> {
    public static final String INIT_METHOD = "init";
    public static final String SERVICE_LOADER_INIT = "com.cytavel.platform.generated.HLPlatformServiceInit";

    /**
     * True until initialize runs; after that it holds the preference value, which defaults to
     * false, so an app calling initialize without the preference set gets empty lookups unless
     * isDebug is passed.
     */
    private static boolean enable = true;
    private static final String KEY_STARTUP_OPTIMIZE_ON = "app_load_annotation_with_service_load";
    private static final String PREFERENCE_NAME = "CytaVel";
    /**
     * Codes sent with the failure event: no implementations registered for the annotation, or two
     * implementations sharing a key.
     */
    private static final String MSG_ERROR_CODE_SERVER_EMPTY = "0";
    private static final String MSG_ERROR_CODE_SERVER_KEY_DUPLICATE = "1";
    /**
     * Shortens known class names in tracked events; initialize fills it, so events sent before
     * that carry full class names.
     */
    private static Map<String, String> classNameMap = new HashMap<>();
    private static void initClassMap() {
        classNameMap.put("com.cytavel.thirdpartyauth.module.base.BasePlatform","1");
        classNameMap.put("com.cytavel.sparrow_gateway.bases.ISparrowInvocationService","2");
        classNameMap.put("com.cytavel.sparrow_gateway.bases.BaseSparrowService","3");
        classNameMap.put("com.cytavel.sparrow_platformview.IHBPlatformView","4");
    }


    /**
     * Declared before the static block so the map already exists when the generated init runs and
     * calls put.
     */
    private static final Map<Class, HLPlatformServiceLoaderImplHolder> SERVICES = new HashMap<>();

    static {
        try {
            // Reflectively calls the generated class's static init method once, when this class
            // loads; any failure, such as the class being absent, is printed and the registry
            // starts empty.
            Class<?> aClass = Class.forName(SERVICE_LOADER_INIT);
            Method init = aClass.getMethod(INIT_METHOD);
            init.invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the holder for an annotation on first use; a second put with the same key under the
     * same annotation replaces the earlier entry.
     */
    public static void put(Class annotationClass, String key, String argString, Class providerClass) {
        HLPlatformServiceLoaderImplHolder holder = SERVICES.get(annotationClass);
        if (holder == null) {
            holder = new HLPlatformServiceLoaderImplHolder(annotationClass);
            SERVICES.put(annotationClass, holder);
        }
        holder.putImpl(key, argString, providerClass);
    }

    public static void initialize(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        enable = sp.getBoolean(KEY_STARTUP_OPTIMIZE_ON, false);
        initClassMap();
    }

    /**
     * 返回所有实现了所有类上包含注解 annotationClass 的类
     */
    public List<HLPlatformServiceImpl> getPlatformService(Class<? extends Annotation> annotationClass) {
        return getPlatformService(annotationClass, false);
    }

    /**
     * 返回所有实现了所有类上包含注解 annotationClass 的类
     *
     * @param isDebug         如果是debug状态下就强制走SDK的动态加载功能
     */
    public List<HLPlatformServiceImpl> getPlatformService(Class<? extends Annotation> annotationClass, boolean isDebug) {
        // Returns a new list whose order follows the HashMap and is unspecified.
        List<HLPlatformServiceImpl> list = new ArrayList<>();
        if (!enable && !isDebug) {
            return list;
        }

        HLPlatformServiceLoaderImplHolder holder = SERVICES.get(annotationClass);
        if (holder == null) {
            return list;
        }

        list.addAll(holder.mMap.values());
        return list;
    }

    /**
     * 获取带注解 annotaionType 且可赋值给 className 的实现类，以注解值中 interfaceName 对应的值为键
     *
     * @param className     实现类需可赋值到的类型
     * @param annotaionType 注解
     * @param interfaceName 注解值中作为键的字段名
     */
    public Map<String, Class<T>> getSourceWithHLServiceLoader(Class<T> className, Class annotaionType, String interfaceName) {

        return getSourceWithHLServiceLoader(className, annotaionType, interfaceName, false);
    }

    /**
     * 获取带注解 annotaionType 且可赋值给 className 的实现类，以注解值中 interfaceName 对应的值为键
     *
     * @param className     实现类需可赋值到的类型
     * @param annotaionType 注解
     * @param interfaceName 注解值中作为键的字段名
     * @param isDebug          如果是debug状态下就强制走SDK的动态加载功能
     */
    public Map<String, Class<T>> getSourceWithHLServiceLoader(Class<T> className, Class annotaionType, String interfaceName, boolean isDebug) {

        // Null arguments return null rather than an empty map, and no event is tracked.
        if (className == null || annotaionType == null) {
            return null;
        }

        Map<String, Class<T>> map = new HashMap<>();
        String errorCode = null;
        try {
            List<HLPlatformServiceImpl> platformServices = getPlatformService(annotaionType, isDebug);
            if (platformServices != null && !platformServices.isEmpty()) {
                for (HLPlatformServiceImpl implServer : platformServices) {
                    // Only entries whose field value is a String and whose class is assignable to
                    // className count; all others are skipped without error.
                    Object ob = implServer.getAnnotationValue(interfaceName);
                    if ((ob != null) && (ob instanceof String)
                            && (implServer.getImplClass() != null)
                            && (className.isAssignableFrom(implServer.getImplClass()))) {
                        Class<T> implClass = implServer.getImplClass();
                        // A duplicate key voids the whole result: the map is cleared and the loop
                        // stops, so the caller gets an empty map and a failure event with code 1
                        // rather than one arbitrary winner.
                        if (map.get(ob) != null) {
                            Log.e("HLPlatformServiceLoader", "Error, duplicate service key: " + ob + ", impl class:" + map.get(ob).getName() + ", " + implClass);
                            map.clear();
                            errorCode = MSG_ERROR_CODE_SERVER_KEY_DUPLICATE;
                            break;
                        }
                        map.put((String) ob, implClass);
                    }
                }
            } else {
                errorCode = MSG_ERROR_CODE_SERVER_EMPTY;
            }
        } catch (Exception e) {
            e.printStackTrace();
            map.clear();
            errorCode = e.getMessage();
        } finally {
            // Example: lookups disabled with isDebug false give an empty map and no event; enabled
            // with two matches gives a success event with count 2.
            if (map.isEmpty() && (enable || isDebug)) {
                loadExceptionTrace(className.getName(), errorCode);
            }
            else if (!map.isEmpty()){
                loadSuccessTrace(className.getName(), map.size());
            }
            // 任何错误都不向外抛出，始终返回结果
            return map;
        }
    }

    private void loadExceptionTrace(String className, String errorMsg) {
        try {
            UbtEvent event = new UbtEvent("annotation_load_failed", "midware");
            event.putBusinessInfo("className", getClassNameCode(className));
            if (errorMsg != null) {
                event.putBusinessInfo("errorMsg", errorMsg);
            }
            HiUbtManager.getInstance().trackEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadSuccessTrace(String className, int count) {
        try {
            UbtEvent event = new UbtEvent("annotation_load_success", "midware");
            event.putBusinessInfo("className", getClassNameCode(className));
            event.putBusinessInfo("implementCount", count);
            HiUbtManager.getInstance().trackEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unknown class names pass through unchanged.
     */
    private String getClassNameCode(String className) {
        return classNameMap.containsKey(className) ? classNameMap.get(className) : className;
    }

    public static class HLPlatformServiceImpl {
        Class implementClass;
        JSONObject value;

        /**
         * A null argString leaves value null, so every keyed getAnnotationValue returns null and
         * the entry never matches a keyed lookup.
         */
        HLPlatformServiceImpl(String argString, Class implementClass) {
            try {
                JSONObject json = null;
                if (argString != null) {
                    json = new JSONObject(argString);
                }
                this.value = json;
                this.implementClass = implementClass;
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        /**
         * Returns the text "null" rather than a null reference when there are no values.
         */
        public String getAnnotationValue() {
            return value != null ? value.toString() : "null";
        }

        /**
         * JSONObject.get returns JSONObject.NULL, not null, for an explicit JSON null, and that
         * value then fails the String check in the keyed lookup.
         */
        public Object getAnnotationValue(String key) {
            try {
                return value != null && value.has(key) ? value.get(key) : null;
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        public Class getImplClass() {
            return implementClass;
        }
    }

    static class HLPlatformServiceLoaderImplHolder {

        /**
         * Keyed by the put key; SERVICES holds one holder per annotation class.
         */
        private Map<String, HLPlatformServiceImpl> mMap = new HashMap<>();
        private String mInterfaceName;

        private HLPlatformServiceLoaderImplHolder(Class annotationClass) {
            if (annotationClass == null) {
                mInterfaceName = "";
            } else {
                mInterfaceName = annotationClass.getName();
            }
        }

        private void putImpl(String key, String argString, Class implementClass) {
            mMap.put(key, new HLPlatformServiceImpl(argString, implementClass));
        }
    }
}
