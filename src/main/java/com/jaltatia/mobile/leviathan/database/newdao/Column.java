/*
 * Wraps one reflected field as a table column. The constructor takes the name from DatabaseColumn,
 * else from the columnName of DatabaseOneToMany, else from DatabaseManyToMany, and leaves it null
 * when none is present; builders drop such fields. An alias set later overrides that name in
 * getColumnName. The reference flag decides whether a builder still treats relation annotations as
 * relations. Equality and hashing use only the base name, so an aliased copy still equals its
 * source.
 */
package com.jaltatia.mobile.leviathan.database.newdao;

import com.jaltatia.mobile.leviathan.database.annotation.DatabaseAutoIncrement;
import com.jaltatia.mobile.leviathan.database.annotation.DatabaseColumn;
import com.jaltatia.mobile.leviathan.database.annotation.DatabaseManyToMany;
import com.jaltatia.mobile.leviathan.database.annotation.DatabaseOneToMany;
import com.jaltatia.mobile.leviathan.database.annotation.DatabasePrimaryKey;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;

public class Column implements Cloneable {
	private Field field;
	/**
	 * Public and mutable: the one-to-many builder replaces it with the owner's primary key type,
	 * so the column gets that SQL type.
	 */
	public Class<?> type;
	private String mColName;
	private String mAliasColName;
	/**
	 * True until a builder clears it; a cleared column is laid out as a plain column whatever its
	 * annotations.
	 */
	private boolean mRef = true;

	public Column() {
	}

	public Column(Field f) {
		field = f;
		type = field.getType();
		DatabaseColumn dbc = field.getAnnotation(DatabaseColumn.class);
		DatabaseOneToMany otm = field.getAnnotation(DatabaseOneToMany.class);
		DatabaseManyToMany mtm = field.getAnnotation(DatabaseManyToMany.class);
		if (dbc != null) {
			mColName = dbc.name();
		} else if (otm != null) {
			mColName = otm.columnName();
		} else if (mtm != null) {
			mColName = mtm.columnName();
		}
	}

	public Class<?> getType() {
		return type;
	}

	public boolean isAnnotationPresent(
			Class<? extends java.lang.annotation.Annotation> annotationClass) {
		return field.isAnnotationPresent(annotationClass);
	}

	public <T extends Annotation> T getAnnotation(Class<T> annotationClass) {
		return field.getAnnotation(annotationClass);
	}

	public String getColumnName() {
		return mAliasColName == null ? mColName : mAliasColName;
	}

	public void setAliasColName(String name) {
		mAliasColName = name;
	}

	public void setReference(boolean ref) {
		mRef = ref;
	}

	public boolean isReference() {
		return mRef;
	}

	/**
	 * Returns the DatabaseColumn name, never the alias, and only when the field is also a primary
	 * key or auto increment; otherwise null.
	 */
	public String getPrimaryName() {
		DatabasePrimaryKey dpk = field
				.getAnnotation(DatabasePrimaryKey.class);
		DatabaseAutoIncrement dai = field
				.getAnnotation(DatabaseAutoIncrement.class);
		DatabaseColumn dbc = field.getAnnotation(DatabaseColumn.class);
		if ((dpk != null || dai != null) && dbc != null) {
			return dbc.name();
		}
		return null;
	}

	public boolean isPrimary() {
		return field.isAnnotationPresent(DatabasePrimaryKey.class)
				|| field.isAnnotationPresent(DatabaseAutoIncrement.class);
	}

	@Override
	public String toString() {
		return "Column [field=" + field + ", mColName=" + mColName
				+ ", mAliasColName=" + mAliasColName + ", type=" + type
				+ ", mRef=" + mRef + "]";
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((mColName == null) ? 0 : mColName.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Column other = (Column) obj;
		if (mColName == null) {
			if (other.mColName != null)
				return false;
		} else if (!mColName.equals(other.mColName))
			return false;
		return true;
	}

	/**
	 * Shallow copy: the clone shares the Field, so its annotations match, but its alias and
	 * reference flag can change on their own.
	 */
	@Override
	protected Column clone() throws CloneNotSupportedException {
		return (Column) super.clone();
	}

}
