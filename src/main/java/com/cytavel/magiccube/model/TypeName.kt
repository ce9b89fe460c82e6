package com.cytavel.magiccube.model

/** The node type a custom widget renderer stands for (MagicBoxLayout.registerFactory). */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class TypeName(val name: String)
