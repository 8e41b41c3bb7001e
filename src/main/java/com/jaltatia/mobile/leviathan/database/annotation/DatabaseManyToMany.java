package com.jaltatia.mobile.leviathan.database.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * many to many. be used to mark the table on this side.
 * 
 */

@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface DatabaseManyToMany {

	/**
	 * the column name in the this side
	 */
	public String columnName();

	/**
	 * class that this column refers to
	 */
	public Class<?> targetClass();

}
