/*
 * Turns a service name into a new BaseHybridService instance. On first use it loads every
 * registered service class and indexes each one by the name in its @HybridService annotation. Each
 * call then creates a new instance through the class's no-argument constructor. Unknown names and
 * failed construction both yield null.
 */
package com.dalbelio.hybrid;

import com.dalbelio.hybrid.exception.HybridException;
import com.carykey.hybrid.annotation.HybridService;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 控制器工厂
 */
class HybridServiceInflater {

    private static HybridServiceInflater mInstance = null;

    private Map<String, Class<BaseHybridService>> hyCallServiceMap;

    private HybridServiceInflater() {

    }

    public static HybridServiceInflater getInstance() {

        if (mInstance == null)
            mInstance = new HybridServiceInflater();
        return mInstance;
    }

    /**
     * Loading fails as a whole if any discovered class lacks the annotation, which leaves the map
     * only partly filled.
     */
    private void init() {
        hyCallServiceMap = new HashMap<>();
        Iterator<Class<BaseHybridService>> iterator = HybridServiceLoader.load(
                BaseHybridService.class,
                BaseHybridService.class.getClassLoader()).iterator();
        while (iterator.hasNext()) {
            Class<BaseHybridService> mClass = iterator.next();
            HybridService hybridService = mClass.getAnnotation(HybridService.class);
            if (hybridService == null)
                throw new HybridException("HybridService 必须使用@HybridService注解申明");
            String name = hybridService.name();
            //name相同则覆盖，不同，则创建
            hyCallServiceMap.put(name, mClass);

        }
    }

    /**
     * 创建Service
     *
     * @param name name
     * @return BaseHybridService
     */
    public synchronized BaseHybridService createHybridService(String name) {
        // The map is built lazily, inside this synchronized method, the first time a service is
        // requested.
        if (hyCallServiceMap == null)
            init();

        BaseHybridService service = null;
        Class<BaseHybridService> mClass = hyCallServiceMap.get(name);
        // A name with no registered class returns null rather than throwing.
        if (mClass == null)
            return null;
        try {
            // Each call yields a new instance, so the class needs an accessible no-argument
            // constructor.
            service = mClass.getDeclaredConstructor().newInstance();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        // Still null when construction threw; the stack trace is printed and the caller receives
        // null.
        return service;
    }
}
