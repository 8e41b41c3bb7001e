/*
 * Runtime-kept type annotation naming the layout resource id a class uses; id has no default, so
 * each use must supply it.
 */
package com.jaltatia.mobile.leviathan.inject.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Target(ElementType.TYPE)
/**
 * 布局注入器
 * 
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface InjectLayout {
	/**
	 * 布局ID，一般为R.layout...
	 * 
	 * @return
	 */
	int id();
}
