/*
 * Static factory that wraps a given helper in a new BaseDAO, returned as IDAO.
 */
package com.jaltatia.mobile.leviathan.database;

public class DBFactory {
	public static <T> IDAO<T> newDAO(BaseDAOHelper<T> dbHelper) {
		return new BaseDAO<T>(dbHelper);
	}
}
