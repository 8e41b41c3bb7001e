package com.jaltatia.mobile.leviathan.database.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * one to one
 * 
 */

@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface DatabaseOneToOne {
	/**
	 * the column name
	 */
	public String name();
}
