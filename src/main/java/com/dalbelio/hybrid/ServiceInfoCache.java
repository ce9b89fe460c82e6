/*
 * Builds, by reflection, a per-class table that maps a script method name to a native method
 * annotated with HybridMethod, and invokes entries from it. getInfo builds a class's table on
 * first request and caches it in a process-wide map; ServiceMethodInfo.invokeService looks up the
 * name, calls the method with or without a JsCallProto, and reports unmatched names as a tracking
 * event carrying the page host and the name.
 */
package com.dalbelio.hybrid;

import com.carykey.hybrid.annotation.HybridMethod;
import com.cytavel.hiubt.HiUbtManager;
import com.cytavel.hiubt.event.UbtEvent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class ServiceInfoCache {
    public static ServiceInfoCache sInstance = new ServiceInfoCache();


    /**
     * Keyed by the runtime class, so each subclass gets its own table; tables are never evicted.
     */
    private final Map<Class, ServiceMethodInfo> mServiceMethodMap = new HashMap<>();

    public ServiceMethodInfo getInfo(Class clz) {
        ServiceMethodInfo info = mServiceMethodMap.get(clz);
        if (null != info) {
            return info;
        }
        // Passing null makes createInfo read the class's declared methods itself.
        return createInfo(clz, null);
    }


    private void verifyAndPutHandler(Map<MethodReference, String> handlerMap, MethodReference methodReference, String key, Class<?> clazz) {
        String originKey = handlerMap.get(methodReference);
        if (originKey != null) {
            if (!key.equals(originKey)) {
                throw new IllegalArgumentException("在 类" + clazz.getName() + "中 " + "已经注册了 jsMethod " + originKey + " 不要重复注册");
            }
        }
        if (originKey == null) {
            handlerMap.put(methodReference, key);
        }
    }


    /**
     * Call types select how MethodReference.invoke passes arguments: none at all, or the
     * JsCallProto alone.
     */
    private static final int CALL_TYPE_NO_ARG = 0;
    private static final int CALL_TYPE_WITH_PROTO = 1;

    private ServiceInfoCache.ServiceMethodInfo createInfo(Class<?> clazz, Method[] declaredMethods) {
        final Map<MethodReference, String> handlerMap = new HashMap<>();
        int callType;
        if (declaredMethods == null) {
            // getDeclaredMethods covers only methods declared on this class, not inherited ones,
            // so annotated methods in a superclass are not registered for a subclass.
            declaredMethods = getDeclaredMethods(clazz);
        }
        for (Method method : declaredMethods) {
            HybridMethod annotation = method.getAnnotation(HybridMethod.class);
            if (annotation == null) {
                continue;
            }
            Class<?>[] parameterTypes = method.getParameterTypes();
            if (parameterTypes.length > 0) {

                // isAssignableFrom accepts JsCallProto or any supertype of it, such as Object, as
                // the first parameter; any other type fails the table build for the whole class.
                if (parameterTypes[0].isAssignableFrom(JsCallProto.class)) {
                    callType = CALL_TYPE_WITH_PROTO;
                } else {
                    throw new IllegalArgumentException(
                            "非法参数，第一个参数类型必须是JsCallProto");
                }
            } else {
                callType = CALL_TYPE_NO_ARG;
            }
            String key = method.getName();
            // Checked after the first-parameter check, so a method with two parameters whose first
            // is JsCallProto still fails here; the script-facing key is the Java method name as
            // written.
            if (parameterTypes.length > 1) {
                throw new IllegalArgumentException("不允许超过一个参数类型，并且第一个参数类型必须是JsCallProto");
            }
            // Equality on call type and name means overloads sharing both collapse into one entry,
            // and the first one seen is kept.
            MethodReference methodReference = new MethodReference(callType, method);
            verifyAndPutHandler(handlerMap, methodReference, key, clazz);
        }
        ServiceInfoCache.ServiceMethodInfo messageInfo = new ServiceInfoCache.ServiceMethodInfo(handlerMap);
        mServiceMethodMap.put(clazz, messageInfo);
        return messageInfo;
    }

    private Method[] getDeclaredMethods(Class<?> clazz) {
        Method[] methods;
        try {
            methods = clazz.getDeclaredMethods();
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
            methods = new Method[0];
        }
        return methods;
    }


    static class MethodReference {

        final int mCallType;
        final Method mMethod;

        MethodReference(int callType, Method method) {
            mCallType = callType;
            mMethod = method;
            // setAccessible lets private annotated methods be called.
            mMethod.setAccessible(true);
        }


        void invoke(Object target, JsCallProto jsCallProto) {
            try {
                switch (mCallType) {
                    case CALL_TYPE_NO_ARG:
                        mMethod.invoke(target);
                        break;
                    case CALL_TYPE_WITH_PROTO:
                        mMethod.invoke(target, jsCallProto);
                        break;
                }
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }


        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            MethodReference that = (MethodReference) o;
            return mCallType == that.mCallType
                    && mMethod.getName().equals(that.mMethod.getName());
        }

        @Override
        public int hashCode() {
            return mCallType * 31 + mMethod.getName().hashCode();
        }

    }

    public static class ServiceMethodInfo {
        final Map<String, MethodReference> mJsMethodToNativeMethod;

        /**
         * Inverts the builder's reference-to-name map into a name-to-reference map for lookup by
         * the script's method name.
         */
        ServiceMethodInfo(Map<MethodReference, String> handlerMap) {
            mJsMethodToNativeMethod = new HashMap<>();
            for (Map.Entry<MethodReference, String> entry : handlerMap.entrySet()) {
                MethodReference methodReference = entry.getKey();
                mJsMethodToNativeMethod.put(entry.getValue(), methodReference);
            }
        }

        public void invokeService(String key, Object hybridService, JsCallProto proto, String host) {
            MethodReference methodReference = mJsMethodToNativeMethod.get(key);
            if (methodReference != null) {
                methodReference.invoke(hybridService, proto);
            } else {
                // Unknown names do not throw; they are only reported as a tracking event carrying
                // the host and the requested name.
                UbtEvent event = new UbtEvent("hitch_offline_h5_bridge_not_found", "hitch");
                event.putBusinessInfo("url", host);
                event.putBusinessInfo("offline_h5_bridge_method", key);
                HiUbtManager.getInstance().trackEvent(event);
            }
        }
    }
}
