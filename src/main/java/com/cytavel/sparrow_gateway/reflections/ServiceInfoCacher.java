/*
 * Scans a service class once for methods annotated with SparrowMethod, caches the resulting
 * name-to-method table per class, and dispatches calls by name through it. getServiceInfo looks up
 * the table for the object's runtime class and builds it with createInfo on a miss. createInfo
 * accepts methods with no parameters or a single parameter that can receive a ServiceEntity, and
 * wraps each in a MethodRefrence tagged with its call type. ServiceMethodInfo turns the collected
 * entries into a lookup by annotation value, and invokeService reports notImplemented through the
 * entity's callback when a name is unknown or the reflective call fails.
 */
package com.cytavel.sparrow_gateway.reflections;

import android.util.Log;

import com.cytavel.sparrow_annotation.SparrowMethod;
import com.cytavel.sparrow_gateway.bases.BaseSparrowService;
import com.cytavel.sparrow_gateway.entity.ServiceEntity;
import com.cytavel.sparrow_gateway.exceptions.SparrowException;
import com.cytavel.sparrow_gateway.props.CallbackStatus;
import com.cytavel.sparrow_gateway.utils.CallbackHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class ServiceInfoCacher {


    private static final int CALL_TYPE_NO_ARG = 0;
    private static final int CALL_TYPE_WITH_ENTITY = 1;

    /**
     * Created lazily by defaultInstance under a lock on the class.
     */
    static ServiceInfoCacher sInstance;

    /**
     * Keyed by the service's runtime class; an entry is stored even when the class has no
     * annotated methods, so the scan runs once per class.
     */
    private final Map<Class, ServiceMethodInfo> mServiceMethodMap = new HashMap<>();

    public static ServiceInfoCacher defaultInstance() {
        if (sInstance == null) {
            synchronized (ServiceInfoCacher.class) {
                if (sInstance == null) {
                    sInstance = new ServiceInfoCacher();
                }
            }
        }
        return sInstance;
    }

    public ServiceMethodInfo getServiceInfo(BaseSparrowService serviceClass) throws Exception {
        ServiceMethodInfo methodInfo = mServiceMethodMap.get(serviceClass.getClass());
        if (methodInfo == null) {
            return createInfo(serviceClass.getClass(), null);
        }
        return methodInfo;
    }

    private Method[] getDeclaredClazz(Class serviceClass) {
        return getDeclaredMethods(serviceClass);
    }

    private ServiceMethodInfo createInfo(Class pluginClazz, Method[] methodsRepresentation) throws Exception {
        Map<MethodRefrence, String> methodMap = new HashMap<>();
        if (methodsRepresentation == null) {
            methodsRepresentation = getDeclaredClazz(pluginClazz);
        }
        for (Method method : methodsRepresentation) {
            SparrowMethod annotation = method.getAnnotation(SparrowMethod.class);
            if (annotation != null) {
                Class<?>[] parameterTypes = method.getParameterTypes();
                int callType;
                if (parameterTypes.length > 0) {
                    // Passes when the parameter is ServiceEntity or a supertype of it, e.g.
                    // Object; a parameter typed as a ServiceEntity subclass fails, because
                    // ServiceEntity itself could not be passed to it.
                    if (!parameterTypes[0].isAssignableFrom(ServiceEntity.class)) {
                        throw new SparrowException(CallbackStatus.NOT_IMPLEMENTED);
                    }
                    callType = CALL_TYPE_WITH_ENTITY;
                } else {
                    callType = CALL_TYPE_NO_ARG;
                }

                String methodName = annotation.value();
                // Only reached when the first parameter already passed the check above, so a
                // two-parameter method fails here with the same status.
                if (parameterTypes.length > 1) {
                    throw new SparrowException(CallbackStatus.NOT_IMPLEMENTED);

                }
                MethodRefrence methodRefrence = new MethodRefrence(callType, method);
                String preMethodName = methodMap.get(methodRefrence);
                if (preMethodName != null && preMethodName.equals(methodName)) {
                    String message = "在 类" + pluginClazz.getName() + "中 已经注册了 flutterMethod " + methodName + " 不需要重复注册";
                    throw new SparrowException(CallbackStatus.REDUPLID_SERVICE.getCode(), message);
                }
                methodMap.put(methodRefrence, methodName);
            }

        }

        // Registers any annotated method even if the class's table already has it under another
        // name; each annotation value becomes the lookup key.
        ServiceMethodInfo methodInfo = new ServiceMethodInfo(methodMap);
        mServiceMethodMap.put(pluginClazz, methodInfo);
        return methodInfo;
    }

    /**
     * getDeclaredMethods resolves every type named in the method signatures, so a class missing at
     * runtime surfaces as NoClassDefFoundError; that or any Exception gives an empty array and
     * therefore an empty method table.
     */
    private Method[] getDeclaredMethods(Class pluginClazz) {
        try {
            return pluginClazz.getDeclaredMethods();
        } catch (NoClassDefFoundError error) {
            error.printStackTrace();
            return new Method[]{};
        } catch (Exception e) {
            e.printStackTrace();
            return new Method[]{};
        }
    }

    static class MethodRefrence {
        final int mCallType;
        final Method mMethod;

        MethodRefrence(int callType, Method method) {
            mCallType = callType;
            mMethod = method;
            // Done once here so annotated methods that are private or package-private can be
            // called later without further access checks.
            method.setAccessible(true);
        }

        /**
         * The entity is needed even for no-argument methods, because its callback receives the
         * notImplemented report when the call fails.
         */
        void invoke(Object object, ServiceEntity entity) {
            try {
                if (mCallType == CALL_TYPE_WITH_ENTITY) {
                    mMethod.invoke(object, entity);
                } else if (mCallType == CALL_TYPE_NO_ARG) {
                    mMethod.invoke(object);
                }
            } catch (IllegalAccessException e) {
                CallbackHelper.doNotImplemented(entity.getCallback());
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                CallbackHelper.doNotImplemented((entity.getCallback()));
                e.printStackTrace();
            }
        }
    }

    public static class ServiceMethodInfo {
        final Map<String, MethodRefrence> mNativeMethods = new HashMap<>();

        /**
         * Turns each (method, name) pair into name to method; if two methods carry the same
         * annotation value, whichever HashMap iteration reaches last wins.
         */
        ServiceMethodInfo(Map<MethodRefrence, String> methods) {
            for (Map.Entry<MethodRefrence, String> entry : methods.entrySet()) {
                MethodRefrence methodRefrence = entry.getKey();
                mNativeMethods.put(entry.getValue(), methodRefrence);
            }
        }

        /**
         * serviceClass is the instance the method runs on and must be of the class this table was
         * built from.
         */
        public void invokeService(String methodKey, Object serviceClass, ServiceEntity entity) {
            MethodRefrence methodRefrence = mNativeMethods.get(methodKey);
            if (methodRefrence != null) {
                Log.d("SPARROW", "调起flutter service 方法不为空");
                methodRefrence.invoke(serviceClass, entity);
            } else {
                Log.d("SPARROW", "调起flutter service为空 ");
                entity.getCallback().notImplemented();
            }
        }

        /**
         * Checks only that the name is registered, without invoking anything or touching a
         * callback.
         */
        public boolean isValidMethod(String methodKey) {
            MethodRefrence methodRefrence = mNativeMethods.get(methodKey);
            return methodRefrence != null;
        }
    }
}
