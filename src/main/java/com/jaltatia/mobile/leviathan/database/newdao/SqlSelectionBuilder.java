/*
 * Describes one annotated entity class as a table name and a list of columns, for building SQL
 * selections. The constructor reads the table name from the class's DatabaseTable annotation and
 * rejects any class without one. It then collects every non-final field of the class and all its
 * superclasses as a Column. The getter methods filter that shared column list by relationship
 * annotation, so they are only valid after construction has finished.
 */
package com.jaltatia.mobile.leviathan.database.newdao;

import com.jaltatia.mobile.leviathan.database.Analyzer;
import com.jaltatia.mobile.leviathan.database.annotation.DatabaseManyToMany;
import com.jaltatia.mobile.leviathan.database.annotation.DatabaseOneToMany;
import com.jaltatia.mobile.leviathan.database.annotation.DatabaseOneToOne;
import com.jaltatia.mobile.leviathan.database.annotation.DatabaseTable;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SqlSelectionBuilder {

	/**
	 * The name given in the class's DatabaseTable annotation; it is fixed once in the constructor.
	 */
	private String mTableName;

	private Class<?> mClass;

	private List<Column> mColumnList;

	private List<String> mSqlList;
	
	private Map<Class<?>, Analyzer<?, ?>> mAnalyzerMap;
	
	private boolean noPrimaryKey;
	
	private boolean noORM;

	/**
	 * mClass must be assigned before the two calls below, since both read it. A class with no
	 * DatabaseTable annotation throws IllegalArgumentException before any fields are scanned.
	 */
	public SqlSelectionBuilder(Class<?> clazz, Map<Class<?>, Analyzer<?, ?>> analyzerMap) {
		this.mAnalyzerMap = analyzerMap;
		mSqlList = new ArrayList<String>();
		mClass = clazz;
		mTableName = getTableName();
		mColumnList = getColumnList();
	}

	public List<String> build() {
		// One To One Relationship.
		List<Column> otoList = getOTOColumn();
		// One To Many Relationship.
		List<Column> otmList = getOTMColumn();
		// Many To Many Relationship.
		List<Column> mtmList = getMTMColumn();
		List<Column> orginList = new ArrayList<Column>(mColumnList);
		
		if (orginList.size() > 0) {
			for (Column col : orginList) {
				col.getColumnName();
			}
		}
		
		if (otoList.size() > 0) {
			for (Column column : otoList) {
				
			}
		}
		
		otmList.size();
		
		mtmList.size();
		
		return null;
	}

	/**
	 * Walks from mClass up the superclass chain until getSuperclass returns null, taking the
	 * declared fields of each level, including private ones. Final fields are skipped, which also
	 * drops static final constants. The list holds subclass fields first: for C extends B, all of
	 * C's fields come before B's.
	 */
	private List<Column> getColumnList() {
		Class<?> clazz = mClass;

		List<Column> fields = new ArrayList<Column>();
		do {
			for (Field f : clazz.getDeclaredFields()) {
				
				// field is final.
				if (Modifier.isFinal(f.getModifiers())) {
					continue;
				}
				
				Column col = new Column(f);
				fields.add(col);
			}
			clazz = clazz.getSuperclass();
		} while (clazz != null);

		return fields;
	}

	/**
	 * Returns the first column flagged as primary, or null if there is none. Because the list is
	 * subclass-first, a primary field in a subclass wins over one in a superclass.
	 */
	private Column getPrimaryColumn() {
		for (Column col : mColumnList) {
			if (col.isPrimary()) {
				return col;
			}
		}

		return null;
	}

	/**
	 * A column with several relationship annotations appears in each matching list, since these
	 * filters are independent.
	 */
	private List<Column> getOTOColumn() {
		List<Column> list = new ArrayList<Column>();

		for (Column col : mColumnList) {
			if (col.isAnnotationPresent(DatabaseOneToOne.class)) {
				list.add(col);
			}
		}

		return list;
	}

	private List<Column> getOTMColumn() {
		List<Column> list = new ArrayList<Column>();

		for (Column col : mColumnList) {
			if (col.isAnnotationPresent(DatabaseOneToMany.class)) {
				list.add(col);
			}
		}

		return list;
	}

	private List<Column> getMTMColumn() {
		List<Column> list = new ArrayList<Column>();

		for (Column col : mColumnList) {
			if (col.isAnnotationPresent(DatabaseManyToMany.class)) {
				list.add(col);
			}
		}

		return list;
	}

	/**
	 * Only the annotation's name value is used; the message names the missing annotation type.
	 */
	private String getTableName() {
		DatabaseTable dt = mClass.getAnnotation(DatabaseTable.class);
		if (dt == null) {
			throw new IllegalArgumentException("no " + DatabaseTable.class.getSimpleName() + ".");
		}
		return dt.name();
	}
}
