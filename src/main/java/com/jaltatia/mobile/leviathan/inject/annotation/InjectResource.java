/*
 * Runtime-kept field annotation listing Android resource ids to apply: background, text, text
 * color, color state list, background color and image source. Each defaults to -1, so only the ids
 * a use sets differ from -1.
 */
package com.jaltatia.mobile.leviathan.inject.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
/**
 * 仅支持android.content.res.Resources
 * 
 * 
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface InjectResource {
	// 背景ID
	int backgroundRes() default -1;

	// 字符串ID
	int textRes() default -1;

	// 字体颜色ID
	int textColorRes() default -1;

	// 字体色彩列表ID
	int textColorStateList() default -1;

	// 背景色彩ID
	int backgroundColorRes() default -1;

	// 来源（图片）
	int srcRes() default -1;
}
