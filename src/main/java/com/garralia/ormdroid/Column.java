/*
 * Runtime-visible annotation for fields or methods that carries column mapping options, read
 * through reflection; when an option is not given, the strings default to empty and the flags to
 * false.
 */
package com.garralia.ormdroid;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = { java.lang.annotation.ElementType.FIELD, java.lang.annotation.ElementType.METHOD })
public @interface Column {
	String name() default "";
	String inverse() default "";
	boolean primaryKey() default false;
	boolean forceMap() default false;
}
