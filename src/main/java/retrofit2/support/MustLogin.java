/*
 * Runtime retention and a method target let request-building code find this marker on service
 * methods by reflection. The single flag defaults to true, so a bare annotation means a login is
 * needed.
 */
package retrofit2.support;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a service method whose request needs a logged-in user; the networking converters read it
 * to mark the request body as requiring a token.
 */
@Documented
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface MustLogin {
    boolean value() default true;
}
