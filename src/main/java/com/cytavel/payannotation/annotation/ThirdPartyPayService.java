/*
 * Class-level annotation retained at run time, so its name can be read by reflection from the
 * annotated type.
 */
package com.cytavel.payannotation.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a pay-channel class (a BasePayPlatform) with the service name that HelloThirdPartyPay
 * looks it up by.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ThirdPartyPayService {
    String name();
}
