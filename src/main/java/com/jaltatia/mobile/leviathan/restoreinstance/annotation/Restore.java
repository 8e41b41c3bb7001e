/*
 * Marks fields with a runtime-visible, value-less, field-only annotation, so code using reflection
 * can find those fields while the app runs.
 */
package com.jaltatia.mobile.leviathan.restoreinstance.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Restore {
}
