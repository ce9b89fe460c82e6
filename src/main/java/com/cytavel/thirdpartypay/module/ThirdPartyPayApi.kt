/*
 * Maps a channel service name to one shared `BasePayPlatform` instance. On the first creation it
 * scans the loaded channel classes once and indexes those carrying a `ThirdPartyPayService`
 * annotation by the annotation's name. It then builds an instance through the class's `Context`
 * constructor and caches it in `InitDataHolder.platformMap`, so later lookups return the same
 * object. Both getters share this path and differ only in the type they cast the result to.
 */
package com.cytavel.thirdpartypay.module

import android.content.Context
import com.cytavel.payannotation.annotation.ThirdPartyPayService
import com.cytavel.thirdpartypay.init.InitDataHolder
import com.cytavel.thirdpartypay.module.base.BasePayPlatform

/**
 * 第三方支付的api, 对外统一对外提供获取渠道对象方法
 */
internal object ThirdPartyPayApi {




    /**
     * @param platformName 渠道服务名
     * @return 返回渠道对象
     */
    fun <T> getPlatformHandler( platformName: String): BasePayPlatform<T>? {
        return with(InitDataHolder.platformMap){
            // An unknown name caches nothing, so every later call with that name retries creation.
            if (this[platformName] == null) {
                val newHandler = newHandler(platformName)
                if (newHandler != null) {
                    this[platformName] = newHandler
                }

            }
            this[platformName] as BasePayPlatform<T>?
        }

    }

    /**
     * @param platformType 渠道服务名
     * @return 返回渠道对象
     */
    fun <T: BasePayPlatform<*>> getTargetHandler( platformType: String): T?{
        return with(InitDataHolder.platformMap) {
            if (this[platformType] == null) {
                val newHandler = newHandler(platformType)
                if (newHandler != null) {
                    this[platformType] = newHandler
                }
            }
            this[platformType] as T?
        }
    }

    /**
     * 通过渠道服务名得到其对应的BasePayPlatform子类，并创建对象，
     * 会把该对象以platformName为Key缓存到[InitDataHolder.platformMap]中，
     * [InitDataHolder.platformMap]的生命周期App进程一致，所以我们通过[context]创建对象时
     * 一定要使用 ApplicationContext
     *
     * @param platformName 渠道服务名
     * @return 返回渠道对象 BasePayPlatform的子类对象
     */
    private fun newHandler(platformName: String): BasePayPlatform<*>? {
        // The class index is built while it is empty. If the scan finds no annotated class, it
        // stays empty and is scanned again on the next creation.
        if (InitDataHolder.annotationClassMap.isEmpty()) {
            initAnnotationClassMap()
        }
        return try {
            createPayPlatform(platformName)?.also {
                InitDataHolder.platformMap[platformName] = it
            }
        } catch (e: Exception) {
            // Any exception from reflection, such as a class without a `Context` constructor,
            // becomes null instead of propagating to the caller.
            null
        }
    }

    /**
     * 通过serviceName找到它对应的类, 并实例化一个该类对的对象，用于发起支付,
     */
    private fun createPayPlatform(serviceName: String): BasePayPlatform<*>? {
        val clazz = InitDataHolder.annotationClassMap[serviceName] ?: return null
        // Passes `InitDataHolder.context`, which is null unless a facade call recorded it first.
        return clazz.getDeclaredConstructor(Context::class.java)
            .newInstance(InitDataHolder.context)

    }

    /**
     * 加载所有渠道类，把带有ThirdPartyPayService注解的类按其服务名缓存
     */
    private fun initAnnotationClassMap() {
        val loader = ThirdPartyPayServiceLoader.load(BasePayPlatform::class.java, BasePayPlatform::class.java.classLoader)
        for (serviceClass in loader) {
            // Classes without the annotation are skipped. If two classes share a name, the one
            // iterated later replaces the earlier one.
            val annotation: ThirdPartyPayService =
                serviceClass.getAnnotation(ThirdPartyPayService::class.java) ?: continue

            InitDataHolder.annotationClassMap[annotation.name] =
                serviceClass as Class<BasePayPlatform<*>>
        }

    }


}
