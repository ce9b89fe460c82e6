package com.cytavel.magiccube.model.property

/** Marks a model field that PropertyParser binds from the template JSON key of the same name in hyphen form. */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class StringProperty
