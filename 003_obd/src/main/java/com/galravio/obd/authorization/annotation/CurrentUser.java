/*
 * Runtime parameter marker that CurrentUserMethodArgumentResolver checks to decide which handler
 * arguments receive the request's TokenUser.
 */
package com.galravio.obd.authorization.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
public @interface CurrentUser {
}
