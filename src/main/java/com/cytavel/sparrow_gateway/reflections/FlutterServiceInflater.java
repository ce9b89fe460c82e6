/*
 * Creates native service objects by name from two lazily built registries: BaseSparrowService
 * classes keyed by their @SparrowService value, and ISparrowInvocationService classes keyed by
 * their @SparrowInvocationService value. Each registry is filled on the first matching create
 * call, first from HLPlatformServiceLoader and, only if that yields nothing, from
 * FlutterServiceLoader with the annotation read class by class. Each create call returns a new
 * instance made through the class's no-argument constructor, or null when the name is unknown or
 * construction fails. Both create methods are synchronized on the single shared instance.
 */
package com.cytavel.sparrow_gateway.reflections;

import android.util.Log;

import com.cytavel.platform.serviceloader.HLPlatformServiceLoader;
import com.cytavel.sparrow_annotation.SparrowInvocationService;
import com.cytavel.sparrow_annotation.SparrowService;
import com.cytavel.sparrow_gateway.bases.BaseSparrowService;
import com.cytavel.sparrow_gateway.bases.ISparrowInvocationService;
import com.cytavel.sparrow_gateway.exceptions.SparrowException;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class FlutterServiceInflater {
    private static FlutterServiceInflater mInstance = null;

    private FlutterServiceInflater() {
    }

    public static FlutterServiceInflater getInstance() {
        if (mInstance == null) {
            mInstance = new FlutterServiceInflater();
        }
        return mInstance;
    }

    // key是SparrowService中的value值
    private Map<String, Class<BaseSparrowService>> sparrowCallServiceMap;
    /**
     * Keyed by SparrowInvocationService value; null until the first createInvocationService call,
     * which is how that method knows to build it.
     */
    private Map<String, Class<ISparrowInvocationService>> invocationCallServiceMap;

    /**
     * Classes from HLPlatformServiceLoader are taken as found; the fallback runs only when that
     * source returns nothing, so the two sources are never combined. A duplicate annotation value
     * keeps the class put last.
     */
    private void init() {
        sparrowCallServiceMap = new HashMap<>();
        initSourceMapWithHLServiceLoader();
        if (sparrowCallServiceMap.isEmpty()) {
            Set<Class<BaseSparrowService>> flutterServiceClassList = FlutterServiceLoader.load(BaseSparrowService.class, BaseSparrowService.class.getClassLoader());
            for (Class<BaseSparrowService> flutterServiceClass : flutterServiceClassList) {
                SparrowService flutterService = flutterServiceClass.getAnnotation(SparrowService.class);
                // A fallback class without @SparrowService throws SparrowException 2001 out of
                // createSparrowService.
                if (flutterService == null) {
                    throw new SparrowException(2001, "FlutterService 必须使用@FlutterService注解申明");
                }
                String flutterServiceName = flutterService.value();
                sparrowCallServiceMap.put(flutterServiceName, flutterServiceClass);
            }
        }
    }

    private void initSourceMapWithHLServiceLoader() {
        HLPlatformServiceLoader<BaseSparrowService> hlServiceLoader = new HLPlatformServiceLoader<BaseSparrowService>();
        // Asks the platform loader for BaseSparrowService classes keyed by the value attribute of
        // @SparrowService; a null or empty result leaves the map untouched.
        Map<String, Class<BaseSparrowService>> flutterServiceClassByHLServiceLoader = hlServiceLoader.getSourceWithHLServiceLoader(BaseSparrowService.class, SparrowService.class, "value");
        if (flutterServiceClassByHLServiceLoader != null && !flutterServiceClassByHLServiceLoader.isEmpty()) {
            sparrowCallServiceMap.putAll(flutterServiceClassByHLServiceLoader);
        }
    }

    private void initInvocationsWithHLServiceLoader() {
        HLPlatformServiceLoader<ISparrowInvocationService> hlServiceLoader = new HLPlatformServiceLoader<ISparrowInvocationService>();
        Map<String, Class<ISparrowInvocationService>> flutterInvocationServiceClassByHLServiceLoader = hlServiceLoader.getSourceWithHLServiceLoader(ISparrowInvocationService.class, SparrowInvocationService.class, "value");
        if (flutterInvocationServiceClassByHLServiceLoader != null && !flutterInvocationServiceClassByHLServiceLoader.isEmpty()) {
            invocationCallServiceMap.putAll(flutterInvocationServiceClassByHLServiceLoader);
        }
    }

    /**
     * Mirrors init for invocation services, with the same all-or-nothing fallback and the same
     * 2001 error for an unannotated class.
     */
    private void initInvocations() {
        invocationCallServiceMap = new HashMap<>();
        initInvocationsWithHLServiceLoader();
        if (invocationCallServiceMap.isEmpty()) {
            Set<Class<ISparrowInvocationService>> flutterInvocationServiceClassList = FlutterServiceLoader.load(ISparrowInvocationService.class, ISparrowInvocationService.class.getClassLoader());
            for (Class<ISparrowInvocationService> flutterInvocationServiceClass : flutterInvocationServiceClassList) {
                SparrowInvocationService flutterInvocationService = flutterInvocationServiceClass.getAnnotation(SparrowInvocationService.class);
                if (flutterInvocationService == null) {
                    throw new SparrowException(2001, "SparrowInvocationService 必须使用SparrowInvocationService注解声明");
                }
                String flutterInvocationServiceName = flutterInvocationService.value();
                invocationCallServiceMap.put(flutterInvocationServiceName, flutterInvocationServiceClass);
            }
        }
    }

    /**
     * Returns null both for an unknown name and when reflective construction fails; the failure is
     * only printed, so callers see the two cases alike.
     */
    public synchronized ISparrowInvocationService createInvocationService(String serviceName) {
        if (invocationCallServiceMap == null) {
            initInvocations();
        }
        Class<ISparrowInvocationService> invocationClass = invocationCallServiceMap.get(serviceName);
        if (invocationClass == null) {
            Log.d("SPARROW", "createInvocationService: invocationClass为空");
            return null;
        }
        ISparrowInvocationService obj = null;
        try {
            obj = invocationClass.getDeclaredConstructor().newInstance();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return obj;
    }

    public synchronized BaseSparrowService createSparrowService(String serviceName) {
        if (sparrowCallServiceMap == null) {
            init();
        }
        Class<BaseSparrowService> flutterServiceClass = sparrowCallServiceMap.get(serviceName);
        // Logs the whole registry on every call, including calls for unknown names.
        Log.d("SPARROW", sparrowCallServiceMap.toString());
        BaseSparrowService obj = null;
        if (flutterServiceClass == null) {
            Log.d("SPARROW", "createSparrowService: flutterServiceClass为空");
            return null;
        }
        try {
            // Needs an accessible no-argument constructor; each call makes a new object, so
            // nothing is shared between calls through this class.
            obj = flutterServiceClass.getDeclaredConstructor().newInstance();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return obj;
    }
}
