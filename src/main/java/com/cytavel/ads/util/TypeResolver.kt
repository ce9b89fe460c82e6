package com.cytavel.ads.util

import java.lang.reflect.Field
import java.lang.reflect.ParameterizedType

/**
 * 类型解析器
 *
 * 提供类/字段相关的运行时类型解析能力：
 * - 从泛型父类中解析第一个类型参数的 Class
 * - 获取字段类型的 Class
 */
object TypeResolver {

    /**
     * 解析对象父类泛型的第一个实际类型参数的 Class。
     * 例如：Foo extends Bar<Baz>，解析得到 Baz.class。
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> resolveSuperTypeClass(obj: Any): Class<T> {
        // Throws ClassCastException when the direct superclass is not generic, or when its first
        // type argument is itself parameterized or a type variable.
        val pt = obj.javaClass.genericSuperclass as ParameterizedType
        return pt.actualTypeArguments[0] as Class<T>
    }

    /**
     * 获取字段声明类型的 Class。
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> resolveFieldClass(field: Field): Class<T> {
        // Works only for non-generic field types; a field such as List<String> has a
        // ParameterizedType and the cast fails.
        return field.genericType as Class<T>
    }
}
