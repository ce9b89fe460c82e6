/*
 * Marks a method with one string that stays readable through reflection at runtime; only methods
 * may carry it.
 */
package com.cytavel.sparrow_annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SparrowMethod {
    /**
     * @return 方法对应的flutter调用动作
     */
    String value();
}
