/*
 * Runtime retention keeps the annotation readable through reflection while the app runs, and it
 * may sit only on fields and parameters.
 */
package com.cytavel.transactorlibrary.params;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the parameter that ParamInjector puts into an annotated field, or under which an annotated
 * method parameter is passed.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.PARAMETER})
public @interface ParamType {
    String value();
}
