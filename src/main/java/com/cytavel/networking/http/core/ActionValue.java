/*
 * Marks a request class with its action string; runtime retention lets ParamInjector read it
 * reflectively when parameters are injected.
 */
package com.cytavel.networking.http.core;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface ActionValue {

  String value();
}
