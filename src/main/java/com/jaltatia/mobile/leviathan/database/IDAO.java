package com.jaltatia.mobile.leviathan.database;

import java.util.List;

/**
 * Data access for one @DatabaseTable class. where/whereArgs follow SQLiteDatabase: "col = ?"
 * with the values given apart.
 */
public interface IDAO<T> {

	/** true when the class's table exists */
	boolean checkTableAvailable();

	/** creates the class's table and the tables of its links */
	void createTable();

	/** updates the rows matching where, or inserts t when none matches */
	void addOrUpdateData(String where, String[] whereArgs, T t);

	/** @return the number of rows deleted */
	int delete(String where, String[] whereArgs);

	/** @return the number of rows updated */
	int update(String where, String[] whereArgs, T t);

	/** @return the new row id, or -1 when the row breaks a constraint */
	long insert(T t);

	List<T> queryForAll();

	List<T> queryForAll(String where, String[] whereArgs, String orderBy);

	List<T> queryForAll(String where, String[] whereArgs, String orderBy, String limit);

	/** drops the class's table and the tables of its links */
	void dropAllTables();

	int getRecordCount();
}
