/*
 * Swaps an object's interface-typed field for a java.lang.reflect.Proxy, so calls made through
 * that field go first to a MethodCalledListener and then, unless it claims them, to the original
 * object. hook installs the proxy once per field, and SystemInvocationHandler then runs on every
 * call. Both report failures to the listener's hookException and to the APM battery event.
 */
package com.cytavel.apm.matrix.battery

import com.cytavel.hiubt.HiUbtManager
import java.lang.reflect.InvocationHandler
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.util.Arrays

/**
 * 系统对象的动态代理工具类
 */
internal object ProxyHook {

    /**
     * hook系统对象
     *
     * @param obj                  被hook的对象
     * @param fieldName            对象的属性名
     * @param methodCalledListener 代理后method消息回调
     */
    fun hook(
        obj: Any,
        fieldName: String,
        methodCalledListener: MethodCalledListener?
    ) {
        // getDeclaredField finds only fields declared on obj's own class, not inherited ones. The
        // proxy implements just the interfaces the original's class declares directly, so the
        // field's type must be one of them; otherwise the write throws and is reported, as is a
        // null field value, and the field keeps its old value.
        val clazz: Class<*> = obj.javaClass
        try {
            val field = clazz.getDeclaredField(fieldName)
            field.isAccessible = true
            val originalObject = field[obj]
            val proxy = Proxy.newProxyInstance(
                    originalObject.javaClass.classLoader,
                    originalObject.javaClass.interfaces,
                    SystemInvocationHandler(originalObject, methodCalledListener)
            )
            field[obj] = proxy
            field.isAccessible = false
        } catch (e: Exception) {
            methodCalledListener?.hookException(e)
            HiUbtManager.getInstance().trackEvent(BatteryMetricManager.APM_BATTERY_EVENT.apply {
                putBusinessInfo("class", obj.javaClass.simpleName)
                putBusinessInfo("field", fieldName)
                putBusinessInfo("error", e.toString())
            })
            e.printStackTrace()
        }
    }

    /**
     * InvocationHandler接口的实现
     */
    class SystemInvocationHandler(
        private val mOriginObject: Any?,
        private val mMethodCalledListener: MethodCalledListener?
    ) : InvocationHandler {
        /**
         * A true from handleMethod skips the real call and returns null. Otherwise the method runs
         * on the original with a copy of the arguments. An exception thrown by the original is
         * reported and rethrown unwrapped, so callers see it as coming from the real object; other
         * reflection failures are reported and swallowed as null.
         */
        override fun invoke(
            proxy: Any?,
            method: Method?,
            args: Array<Any>?
        ): Any? {
            return try {
                if (mMethodCalledListener?.handleMethod(mOriginObject, method, args) == true) {
                    return null
                }
                if (args == null) {
                    return method?.invoke(mOriginObject)
                }

                method?.invoke(mOriginObject, *(Arrays.copyOf(args, args.size)))
            } catch (e: InvocationTargetException) {
                HiUbtManager.getInstance().trackEvent(BatteryMetricManager.APM_BATTERY_EVENT.apply {
                    putBusinessInfo("class", mOriginObject?.javaClass?.simpleName)
                    putBusinessInfo("method", method?.name)
                    putBusinessInfo("error", e.message.toString())
                    putBusinessInfo("targetException", e.targetException.toString())
                })
                mMethodCalledListener?.hookException(e)
                e.printStackTrace()
                throw e.targetException
            } catch (e: Exception) {
                HiUbtManager.getInstance().trackEvent(BatteryMetricManager.APM_BATTERY_EVENT.apply {
                    putBusinessInfo("class", mOriginObject?.javaClass?.simpleName)
                    putBusinessInfo("method", method?.name)
                    putBusinessInfo("error", e.message.toString())
                })
                mMethodCalledListener?.hookException(e)
                e.printStackTrace()
                null
            }
        }

    }

    interface MethodCalledListener {
        /**
         * Return true to consume the call; the proxy then does not forward it to the original.
         */
        fun handleMethod(
            obj: Any?,
            method: Method?,
            args: Array<Any>?
        ): Boolean

        /**
         * Called both when installing the hook fails and when a proxied call fails.
         */
        fun hookException(e: Exception)
    }
}
