package com.jaltatia.mobile.leviathan.database;

import android.database.Cursor;

public interface Analyzer<T, V> {
	/**
	 * returns the column type
	 * 
	 * @param cls
	 *            T's class
	 * @return column type used in the table definition
	 */
	String getColumnType(Class<? extends T> cls);

	V getValueForDB(T value);

	/**
	 * Reads the value at index column of the cursor back as an instance of cls.
	 */
	T getValueFromDB(Class<? extends T> cls, Cursor c, int column);
}
