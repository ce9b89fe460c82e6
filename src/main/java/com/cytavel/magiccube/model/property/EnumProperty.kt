package com.cytavel.magiccube.model.property

/** Marks a model field bound from the static int constant of the class named by [enumName]. */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class EnumProperty(val enumName: String = "")
