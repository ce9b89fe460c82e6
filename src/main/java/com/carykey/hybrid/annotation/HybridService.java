/*
 * Runtime retention lets code read the annotation by reflection while the app runs, and it may be
 * placed on types only.
 */
package com.carykey.hybrid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a BaseHybridService; name is the classMap a page's callNative names.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface HybridService {
    /**
     * Required, with no default.
     */
    String name();
}
