package com.jaltatia.mobile.leviathan.database.newdao;

import java.util.List;

/**
 * Key statements for tables that already exist. SQLite can't add constraints to an existing
 * table, so the union key is a unique index and the foreign key a cascading trigger.
 */
public class SqlUtil {

	/**
	 * A unique index over the columns, named pk_<table>.
	 */
	public static String createUnionPK(String table, List<Column> columns) {
		StringBuilder names = new StringBuilder();
		for (Column col : columns) {
			if (names.length() > 0) {
				names.append(',');
			}
			names.append(col.getColumnName());
		}
		return String.format("CREATE UNIQUE INDEX pk_%s ON %s (%s);", table, table, names);
	}

	/**
	 * table.col refers to refTable.refCol: deleting a refTable row deletes the rows that refer to
	 * it (ON DELETE CASCADE).
	 */
	public static String createFK(String table, String col, String refTable, String refCol) {
		return String.format("CREATE TRIGGER fk_%s_%s AFTER DELETE ON %s FOR EACH ROW BEGIN "
				+ "DELETE FROM %s WHERE %s = OLD.%s; END", table, col, refTable, table, col, refCol);
	}
}
