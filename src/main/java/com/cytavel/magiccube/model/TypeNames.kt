package com.cytavel.magiccube.model

/** The node types a custom widget renderer stands for (MagicBoxLayout.registerFactory). */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class TypeNames(val names: Array<String>)
