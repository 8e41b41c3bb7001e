/*
 * Runtime-kept annotation asking for an object on a field or method. factory defaults to
 * Void.class, which its own doc says counts as no factory; isSingleton defaults to false and
 * target to true.
 */
package com.jaltatia.mobile.leviathan.inject.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Target({ ElementType.METHOD, ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
/**
 * 对象注入
 * 
 * 
 */
public @interface InjectObject {
	/**
	 * 工厂<br/>
	 * Void不作为参数生效
	 * 
	 * @return
	 */
	Class<?> factory() default Void.class;

	/**
	 * 是否为单例
	 * 
	 * @return
	 */
	boolean isSingleton() default false;

	/**
	 * 作用于参数
	 * 
	 * @return
	 */
	boolean target() default true;
}
