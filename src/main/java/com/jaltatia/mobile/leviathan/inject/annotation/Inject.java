/*
 * Marks a field for injection of a string resource, read through reflection at runtime; res
 * defaults to -1 when no id is given.
 */
package com.jaltatia.mobile.leviathan.inject.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
/**
 * 资源注入<br/>
 * 仅支持android.content.res.Resources.getString的参数
 * 
 * 
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Inject {
	// 字符串资源ID
	int res() default -1;
}
