/*
 * Marker annotation with no attributes that applies only to methods and is kept at runtime for
 * reflection.
 */
package com.galravio.obd.authorization.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Clear {
}
