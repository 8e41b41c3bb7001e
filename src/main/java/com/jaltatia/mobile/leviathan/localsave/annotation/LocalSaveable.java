package com.jaltatia.mobile.leviathan.localsave.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This is a marked annotation as being a saveable field.
 * If a class will be saved to file, should use this annotation
 * to mark which variable will be stored to file.
 *
 */
@Inherited
@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = ElementType.FIELD)
public @interface LocalSaveable {

}
