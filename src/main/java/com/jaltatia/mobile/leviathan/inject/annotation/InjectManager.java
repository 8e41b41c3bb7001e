/*
 * Empty runtime-kept marker for fields; only its presence, read through reflection, carries
 * meaning.
 */
package com.jaltatia.mobile.leviathan.inject.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface InjectManager {

}
