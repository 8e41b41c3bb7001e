/*
 * Runtime-visible type annotation holding an array of request code strings; subclasses of an
 * annotated class inherit it.
 */
package com.jaltatia.mobile.leviathan.business.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Target({ ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
public @interface BusinessEntity {
	String[] requestCode();
}
