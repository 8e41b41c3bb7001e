package com.jaltatia.mobile.leviathan.database.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * one to many. be used to mark the table on the many side.
 * 
 */

@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface DatabaseOneToMany {
	/**
	 * the column name in the many side table
	 */
	public String columnName();

	/**
	 * class that be refer to
	 */
	public Class<?> targetClass();
}
