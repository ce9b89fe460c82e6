/*
 * Runtime class annotation; its value is the name under which FlutterServiceInflater registers and
 * later creates a BaseSparrowService subclass.
 */
package com.cytavel.sparrow_annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * flutter与native交互的主要方式，通过serviceName来调用native方法
 * 这种方式在一个serviceName对应单个方法的场景下被推荐使用
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface SparrowService {
    String value();
}
