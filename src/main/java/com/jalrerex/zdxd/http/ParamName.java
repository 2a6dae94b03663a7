/*
 * Annotation holding one string value, allowed only on fields and kept at runtime so reflection
 * can read it.
 */
package com.jalrerex.zdxd.http;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target(value = ElementType.FIELD)
@Retention(value = RetentionPolicy.RUNTIME)
public @interface ParamName {
    String value();
}
