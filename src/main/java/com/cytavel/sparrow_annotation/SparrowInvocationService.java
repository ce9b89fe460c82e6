/*
 * Runtime class annotation whose value is the name under which FlutterServiceInflater registers an
 * ISparrowInvocationService implementation.
 */
package com.cytavel.sparrow_annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * flutter和native交互的另一种方式，通过serviceName以及回调来调用native方法
 * 这种方式在一个serviceName对应多个方法的情况被推荐
 */

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface SparrowInvocationService {
    String value();
}
