/*
 * Builds any SQLiteOpenHelper subclass by reflection through its one-argument Context constructor.
 * This lets helpers with package-private constructors be created from a single entry point.
 */
package com.jaltatia.mobile.im.db;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Constructor;

/**
 * DBUtil 用于获取DBHelper数据库访问
 * 
 *
 */
public class DBUtil {

	/**
	 * 获取数据的DBHelper
	 *
	 * @param context
	 * @param clazz 数据库对应的SQLiteOpenHelper的class
	 * @return 数据库对应的SQLiteOpenHelper的对象
	 */
	public static <T extends SQLiteOpenHelper> T getDBHelper(Context context, Class<T> clazz) {
		try {
			Constructor<T> con = clazz.getDeclaredConstructor(Context.class);
			con.setAccessible(true);
			return con.newInstance(context);
		} catch (Exception e) {
			// Any reflection failure is rethrown unchecked, so callers never see a null helper.
			throw new RuntimeException(e);
		}
	}

}
