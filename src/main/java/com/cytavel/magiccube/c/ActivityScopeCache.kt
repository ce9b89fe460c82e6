/*
 * Holds one ContextLifecycle instance per context and key: an Activity gets its own map, while any
 * other context shares a map keyed by its application context. The first Activity lookup registers
 * this object for Activity lifecycle callbacks. Pause and stop are forwarded to that Activity's
 * instances, and a stop while finishing or a destroy releases them and drops the map. When no
 * Activity maps remain, the callbacks are unregistered and the next Activity lookup registers them
 * again. Activity state is read and written under the object's own lock.
 */
package com.cytavel.magiccube.c

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.cytavel.magiccube.util.ActivityUtils
import com.cytavel.magiccube.v2.log.debug
import java.util.HashMap

/**
 * Description : 与activity的生命周期相绑定
 */
internal object ActivityScopeCache : Application.ActivityLifecycleCallbacks {
    /**
     * per activity per key single instance
     */
    private var activityScopes: HashMap<Activity, HashMap<String?, ContextLifecycle?>?>? = null
    /**
     * Keyed by application context, so every non-Activity context of one app shares one map;
     * nothing in this object ever removes its entries.
     */
    private var contextScopes: HashMap<Context, HashMap<String?, ContextLifecycle?>?>? = null
    /**
     * True between registering the callbacks and unregistering them after the last Activity map is
     * removed.
     */
    private var registered = false

    /**
     * 读取或新建single instance
     */
    fun <T : ContextLifecycle?> getOrCreate(context: Context, key: String, newInstance: Function1<Context?, T?>): T? {
        val ret: T?
        if (context is Activity) {
            ret = getOrCreateForActivity(context, key, newInstance)
        } else {
            var scope = contextScopes
            if (scope == null) {
                scope = HashMap<Context, HashMap<String?, ContextLifecycle?>?>()
            }
            var `object`: T? = null
            var contextCache = scope!![context.applicationContext]
            if (contextCache == null) {
                contextCache = HashMap<String?, ContextLifecycle?>()
                scope.put(context.applicationContext, contextCache)
            }
            val instance = contextCache!![key]
            // An existing instance is reused; a missing or null one is built from the application
            // context, not the context passed in.
            `object` = instance as T?
            if (`object` == null) {
                `object` = newInstance(context.applicationContext)
            }
            // A null from newInstance is stored too, so the next call sees null and calls
            // newInstance again.
            contextCache.put(key, `object`)
            contextScopes = scope
            ret = `object`
        }
        return ret
    }

    fun <T : ContextLifecycle?> getOrCreateForActivity(context: Activity, key: String, newInstance: Function1<Context?, T?>): T? {
        synchronized(this@ActivityScopeCache) {
            // Registering before the lookup lets this Activity's pause, stop and destroy reach its
            // instances.
            registerCallbacks(context)
            var scope = activityScopes
            if (scope == null) {
                scope = HashMap<Activity, HashMap<String?, ContextLifecycle?>?>()
            }
            var activityCache = scope!![context]
            if (activityCache == null) {
                activityCache = HashMap<String?, ContextLifecycle?>()
                scope.put(context, activityCache)
            }
            var instance = activityCache!![key]
            if (instance == null) {
                // Unlike the non-Activity path, the factory receives the Activity itself.
                instance = newInstance(context) as ContextLifecycle?
            }
            activityCache.put(key, instance)
            activityScopes = scope
            return instance as T?
        }
    }

    /**
     * Application的ActivityLifecycleCallbacks的延迟注册
     */
    private fun registerCallbacks(activity: Activity) {
        if (!registered) {
            activity.getApplication().registerActivityLifecycleCallbacks(this)
            registered = true
        }
    }

    /**
     * 释放activity绑定的实例
     */
    private fun cleanupActivity(activity: Activity) {
        synchronized(this@ActivityScopeCache) {
            val scopes = activityScopes

            // Removing the map first means a later cleanup for the same Activity finds null and
            // releases nothing twice.
            val caches = scopes?.remove(activity)
            if (caches != null && caches.size != 0) {
                for ((_, value) in caches) {
                    debug("释放实例!")
                    value!!.release()
                }
            }
            debug("activity 销毁! 实例数目 " + activityScopes?.size)
            // Example: with Activities A and B cached, cleaning A leaves one map and keeps the
            // callbacks; cleaning B empties the map, so it is nulled and the callbacks are
            // unregistered.
            if (activityScopes == null || activityScopes!!.isEmpty()) {
                activityScopes = null
                activity.getApplication().unregisterActivityLifecycleCallbacks(this)
                registered = false
            }
        }
    }

    /**
     * activity暂停时回调
     */
    override fun onActivityPaused(activity: Activity) {
        synchronized(this@ActivityScopeCache) {
            val stack = activityScopes?.get(activity)
            if(null != stack){
                val iterator = stack.iterator()
                while (iterator.hasNext()) {
                    val entry = iterator.next()
                    // Instances get true while the Activity is not finishing and false once it is
                    // finishing.
                    entry.value!!.onPauseChanged(!ActivityUtils.isActivityFinishing(activity))
                }
            }
        }
    }

    /**
     * activity切换至后台时回调
     */
    override fun onActivityStopped(activity: Activity) {

        synchronized(this@ActivityScopeCache) {
            val stack = activityScopes?.get(activity)
            if(null != stack){
                val iterator = stack.iterator()
                while (iterator.hasNext()) {
                    val entry = iterator.next()
                    entry.value!!.onStopChanged(!ActivityUtils.isActivityFinishing(activity))
                }
            }
        }
        // This runs outside the lock above; cleanupActivity takes it again. A stopped Activity
        // that is finishing releases its instances here; one that is not keeps them.
        if (ActivityUtils.isActivityFinishing(activity)) {
            cleanupActivity(activity)
        }
    }

    /**
     * activity销毁时响应
     */
    override fun onActivityDestroyed(activity: Activity) {
        // Releases whatever an earlier finishing stop did not already remove.
        cleanupActivity(activity)
    }

    /**
     * 下面是空实现
     */
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }
}
