/*
 * Runtime type annotation giving a class's table name, inherited by subclasses; SQLCreationBuilder
 * rejects any class lacking it with IllegalArgumentException.
 */
package com.jaltatia.mobile.leviathan.database.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用来注明table的名字
 * 
 */

@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE })
public @interface DatabaseTable {
	String name();
}
