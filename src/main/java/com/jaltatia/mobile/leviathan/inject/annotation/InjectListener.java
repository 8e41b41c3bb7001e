/*
 * Runtime-kept method annotation tying a method to the views whose ids are listed. Each boolean
 * flag is false by default and selects one event kind: click, long click, item, child or group
 * events.
 */
package com.jaltatia.mobile.leviathan.inject.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 事件绑定
 * 
 */
@Inherited
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface InjectListener {
	int[] ids();

	boolean isClick() default false;

	boolean isLongClick() default false;

	boolean isItemLongClick() default false;

	boolean isItemClick() default false;

	boolean isChildClick() default false;

	boolean isGroupClick() default false;

	boolean isGroupExpand() default false;

	boolean isGroupCollapse() default false;
}
