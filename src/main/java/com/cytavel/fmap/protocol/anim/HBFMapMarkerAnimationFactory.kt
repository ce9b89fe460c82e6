/*
 * Loads marker animation providers with ServiceLoader on first use, keeps each provider's class
 * under its animationType, and builds a new instance on every lookup.
 */
package com.cytavel.fmap.protocol.anim

import android.text.TextUtils
import java.util.ServiceLoader

/**
 * Marker Animation Factory
 */
object HBFMapMarkerAnimationFactory {

    private val animations = mutableMapOf<String, Class<IHBFMapMarkerAnimation>>()

    init {
        ServiceLoader.load(IHBFMapMarkerAnimation::class.java, IHBFMapMarkerAnimation::class.java.classLoader).forEach {
            if (!TextUtils.isEmpty(it.animationType)) {
                // A repeated non-empty type makes initialization throw; providers with an empty
                // type are skipped.
                if (animations.containsKey(it.animationType)) {
                    throw RuntimeException("[FMap-Extend]:: ResId已经存在，请勿重复注册")
                } else {
                    animations[it.animationType] = it.javaClass
                }
            }
        }
    }

    /**
     * 获得Marker动画
     * @param key marker动画key
     * @return Marker动画
     */
    @Synchronized
    fun getAnimation(key: String): IHBFMapMarkerAnimation? {
        if (animations.containsKey(key)) {
            // Reflective newInstance needs a no-argument constructor, so each call returns a
            // separate object.
            return animations[key]?.newInstance()
        }
        return null
    }
}
