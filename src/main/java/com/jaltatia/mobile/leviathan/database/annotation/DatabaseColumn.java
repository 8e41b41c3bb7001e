package com.jaltatia.mobile.leviathan.database.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用来注明table的字段
 * 
 */

@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface DatabaseColumn {
	// SQL column name; also returned as the key name when the field carries DatabasePrimaryKey or
	// DatabaseAutoIncrement.
	String name();

	/**
	 * the column represents a column in a different table, and be a foreign key
	 */
	boolean isForeign() default false;

	/**
	 * 是否可以为空
	 */
	boolean isNullable() default true;
}
