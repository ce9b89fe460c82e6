package com.cytavel.magiccube.model

import kotlin.reflect.KClass

/** Names the parser that builds this model from a template node. */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class TargetParser(val targetClazz: KClass<*>)
