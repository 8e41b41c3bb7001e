/*
 * Runtime-kept field annotation giving a required view id, plus optional strings for click,
 * long-click, item-click and item-long-click listeners.
 */
package com.jaltatia.mobile.leviathan.inject.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Inherited
@Retention(RetentionPolicy.RUNTIME)
public @interface InjectView {
	int id();

	String onClickListener() default "";

	String onLongClickListener() default "";

	String onItemClickListener() default "";

	String onItemLongClickListener() default "";
}
