/*
 * Class-level annotation kept at runtime, holding one required string value readable by
 * reflection.
 */
package com.cytavel.sparrow_annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface SparrowPlatformView {
    String value();
}
