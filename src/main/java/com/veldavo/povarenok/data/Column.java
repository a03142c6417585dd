/*
 * Marks a field as a database column for the reflective mappers, giving its name, type tag and
 * whether writes skip it.
 */
package com.veldavo.povarenok.data;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
    String type() default "TEXT";

    String name() ;

    boolean isIgnore() default false;
}
