/*
 * Marker annotation with no attributes, kept at runtime so reflection can find it on a class or
 * method.
 */
package com.galravio.obd.authorization.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface TestUser {
}
