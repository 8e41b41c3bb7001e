/*
 * Turns an annotated entity class into a list of SQLite statements. The constructor reads the
 * DatabaseTable name and gathers annotated, non-final fields of the class and its superclasses as
 * Columns. build() emits the CREATE TABLE for plain columns and then, unless noORM is set, the
 * one-to-many and many-to-many statements made by nested builders for the target classes. All go
 * into one list in call order, so each CREATE TABLE precedes the SqlUtil statements naming it.
 * Nested builders' column lists and Column objects are edited in place, so changes made for a
 * target show in this builder too.
 */
package com.jaltatia.mobile.leviathan.database.newdao;

import com.jaltatia.mobile.leviathan.database.Analyzer;
import com.jaltatia.mobile.leviathan.database.annotation.DatabaseAutoIncrement;
import com.jaltatia.mobile.leviathan.database.annotation.DatabaseColumn;
import com.jaltatia.mobile.leviathan.database.annotation.DatabaseIndex;
import com.jaltatia.mobile.leviathan.database.annotation.DatabaseManyToMany;
import com.jaltatia.mobile.leviathan.database.annotation.DatabaseOneToMany;
import com.jaltatia.mobile.leviathan.database.annotation.DatabaseOneToOne;
import com.jaltatia.mobile.leviathan.database.annotation.DatabasePrimaryKey;
import com.jaltatia.mobile.leviathan.database.annotation.DatabaseTable;
import com.jaltatia.mobile.leviathan.database.annotation.DatabaseUnique;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SQLCreationBuilder {
	private String mTableName;
	/**
	 * Field type to the Analyzer giving its SQL type; enum fields are looked up under Enum.class.
	 * Passed unchanged to every nested builder.
	 */
	private Map<Class<?>, Analyzer<?, ?>> mAnalyzerMap;
	private Class<?> mClass;
	private List<Column> mColumnList;
	private List<String> mSqlList;
	/**
	 * createMTM sets both for the link table: noORM limits build() to the CREATE TABLE, and
	 * noPrimaryKey keeps all key clauses out of it.
	 */
	private boolean noORM;
	private boolean noPrimaryKey;

	/**
	 * mClass must be set before getTableName runs; a class without DatabaseTable fails here with
	 * IllegalArgumentException.
	 */
	public SQLCreationBuilder(Class<?> cls,
			Map<Class<?>, Analyzer<?, ?>> analyzerMap) {
		mAnalyzerMap = analyzerMap;
		mSqlList = new ArrayList<String>();
		mClass = cls;
		mTableName = getTableName();
		mColumnList = getColumnList();
	}

	public List<String> build() {

		List<Column> columnList = new ArrayList<Column>();
		List<Column> otmColumnList = new ArrayList<Column>();
		List<Column> mtmColumnList = new ArrayList<Column>();

		for (Column col : mColumnList) {
			// A column with its reference flag cleared goes in as a plain column even if it
			// carries a relation annotation. Example: author, keyed by id, has a one-to-many field
			// towards Book; createOTM moves that field into Book's builder as author_id with the
			// flag cleared, so Book's CREATE TABLE gets an author_id column.
			if (col.isReference()) {
				if (col.isAnnotationPresent(DatabaseOneToMany.class)) {
					otmColumnList.add(col);
				} else if (col.isAnnotationPresent(DatabaseManyToMany.class)) {
					mtmColumnList.add(col);
				} else {
					columnList.add(col);
				}
			} else {
				columnList.add(col);
			}
		}

		mSqlList.add(createSQL(columnList));
		if (!noORM) {
			createOTM(otmColumnList);
			createMTM(mtmColumnList);
		}
		return mSqlList;
	}

	protected boolean hasRef(Field f) {
		return f.isAnnotationPresent(DatabaseOneToMany.class)
				|| f.isAnnotationPresent(DatabaseOneToOne.class);
	}

	public void setNoORM(boolean noORM) {
		this.noORM = noORM;
	}

	public void setNoPrimaryKey(boolean noPrimaryKey) {
		this.noPrimaryKey = noPrimaryKey;
	}

	// / private ///////////////

	private List<Column> getColumnList() {
		Class<?> clazz = mClass;
		List<Column> fields = new ArrayList<Column>();

		// Walks from the class up to Object, subclass fields first; final fields, static constants
		// included, are skipped.
		do {
			for (Field f : clazz.getDeclaredFields()) {
				if (!Modifier.isFinal(f.getModifiers())) {
					Column col = new Column(f);
					// A field with no column annotation is no column.
					if (col.getColumnName() != null)
						fields.add(col);
				}
			}
			clazz = clazz.getSuperclass();
		} while (clazz != null);
		return fields;
	}

	/**
	 * First primary-key or auto-increment column in that order; null when there is none.
	 */
	private Column getPrimaryColumn() {
		for (Column col : mColumnList) {
			if (col.isPrimary()) {
				return col;
			}
		}
		return null;
	}

	private Column getMTMColumn() {
		for (Column col : mColumnList) {
			if (col.isAnnotationPresent(DatabaseManyToMany.class)) {
				return col;
			}
		}
		return null;
	}

	private String getTableName() {
		DatabaseTable dt = mClass.getAnnotation(DatabaseTable.class);
		if (dt == null) {
			throw new IllegalArgumentException("no DatabaseTable.");
		}
		return dt.name();
	}

	/**
	 * Writes name, type, nullability and UNIQUE for each column, comma-separated. Example: an
	 * auto-increment long id and a non-nullable title give (id INTEGER PRIMARY KEY
	 * AUTOINCREMENT,title <analyzer type> NOT NULL); two DatabasePrimaryKey columns a and b
	 * instead end in , PRIMARY KEY(a,b).
	 */
	private String createSQL(List<Column> columnList) {
		StringBuffer pkColumnNames = new StringBuffer();
		StringBuffer columnsInSql = new StringBuffer();
		List<String> indexList = new ArrayList<String>();
		List<Column> pkColumns = new ArrayList<Column>();
		for (Column col : columnList) {
			Class<?> fieldType = col.getType();
			columnsInSql.append(col.getColumnName()).append(" ");
			if (fieldType.isPrimitive()) {
				// byte is the only primitive field type not listed, so it is the one that throws.
				if (int.class.equals(fieldType) || long.class.equals(fieldType)
						|| float.class.equals(fieldType)
						|| double.class.equals(fieldType)
						|| short.class.equals(fieldType)
						|| char.class.equals(fieldType)
						|| boolean.class.equals(fieldType)) {
					columnsInSql.append("INTEGER");
				} else {
					throw new IllegalArgumentException(String.format(
							"no matched field %s to create table %s",
							fieldType, mTableName));
				}
			} else if (byte[].class.equals(fieldType)) {
				columnsInSql.append("BLOB");
			} else {
				Analyzer analyzer = null;
				if (fieldType.isEnum()) {
					analyzer = mAnalyzerMap.get(Enum.class);
				} else {
					analyzer = mAnalyzerMap.get(fieldType);
				}
				if (analyzer == null) {
					throw new IllegalArgumentException(String.format(
							"no matched field %s to create table %s",
							fieldType, mTableName));
				}
				columnsInSql.append(analyzer.getColumnType(fieldType));
			}

			// Inline auto increment applies only to int or long fields and only when noPrimaryKey
			// is false; otherwise the nullability rules apply, and a column without
			// DatabaseColumn, such as a moved one-to-many column, is NOT NULL.
			if (col.isAnnotationPresent(DatabaseAutoIncrement.class)
					&& !noPrimaryKey
					&& (int.class.equals(fieldType) || long.class.equals(fieldType))) {
				columnsInSql.append(" PRIMARY KEY AUTOINCREMENT");
			} else if (col.isAnnotationPresent(DatabaseColumn.class)) {
				DatabaseColumn dc = col.getAnnotation(DatabaseColumn.class);
				if (dc.isNullable()) {
					columnsInSql.append(" NULL");
				} else {
					columnsInSql.append(" NOT NULL");
				}
			} else {
				columnsInSql.append(" NOT NULL");
			}

			if (col.isAnnotationPresent(DatabaseUnique.class)
					&& !col.isAnnotationPresent(DatabaseAutoIncrement.class)) {
				columnsInSql.append(" UNIQUE");
			}

			// Primary keys without auto increment go to a table-level PRIMARY KEY clause, so
			// several of them form a composite key.
			if (!noPrimaryKey
					&& col.isAnnotationPresent(DatabasePrimaryKey.class)
					&& !col.isAnnotationPresent(DatabaseAutoIncrement.class)) {
				pkColumns.add(col);
				pkColumnNames.append(col.getColumnName()).append(',');
			}
			if (col.isAnnotationPresent(DatabaseIndex.class)) {
				indexList.add(col.getColumnName());
			}
			columnsInSql.append(',');
		}
		if (pkColumnNames.length() > 0) {
			pkColumnNames.deleteCharAt(pkColumnNames.length() - 1);
		}
		if (columnsInSql.length() > 0) {
			columnsInSql.deleteCharAt(columnsInSql.length() - 1);
		}

		String sql;
		if (pkColumnNames.length() > 0) {
			sql = String.format("CREATE TABLE %s (%s, PRIMARY KEY(%s));",
					mTableName, columnsInSql.toString(),
					pkColumnNames.toString());
		} else {
			sql = String.format("CREATE TABLE %s (%s);", mTableName,
					columnsInSql.toString());
		}
		return sql;
	}

	/**
	 * For each one-to-many field, the target class's table is emitted with the field as an extra
	 * column named <table>_<primary column>, typed like this class's primary key. Once any such
	 * field exists, this class needs a primary column.
	 */
	private void createOTM(List<Column> otmColumnList) {
		// A class without one-to-many fields may have no primary column.
		if (otmColumnList.isEmpty())
			return;
		SQLCreationBuilder builder;
		for (Column col : otmColumnList) {
			DatabaseOneToMany otm = col
					.getAnnotation(DatabaseOneToMany.class);
			builder = new SQLCreationBuilder(otm.targetClass(), mAnalyzerMap);
			col.setAliasColName(String.format("%s_%s", mTableName,
					getPrimaryColumn().getColumnName()));
			col.setReference(false);
			col.type = getPrimaryColumn().getType();
			builder.mColumnList.add(col);
			mSqlList.addAll(builder.build());
		}
		// Runs after all target tables are emitted; col.getColumnName() now yields the alias, so
		// createFK receives, for example, book, author_id, author and id.
		Column priColumn = getPrimaryColumn();
		String priColName = priColumn.getColumnName();

		for (Column col : otmColumnList) {
			builder = new SQLCreationBuilder(col
					.getAnnotation(DatabaseOneToMany.class).targetClass(),
					mAnalyzerMap);
			// SQLite can't add a constraint to an existing table; SqlUtil makes the delete cascade.
			mSqlList.add(SqlUtil.createFK(builder.getTableName(),
					col.getColumnName(), getTableName(), priColName));
		}
	}

	/**
	 * Acts only when the target class has a many-to-many field of its own; otherwise nothing is
	 * emitted for that field. Example: student keyed by id and course keyed by cid give course's
	 * table, then student_course_mid with columns student_id and course_cid, then the
	 * createUnionPK and two createFK statements.
	 */
	private void createMTM(List<Column> mtmColumnList) {
		for (Column col : mtmColumnList) {
			DatabaseManyToMany mtm = col
					.getAnnotation(DatabaseManyToMany.class);
			Class<?> targetClass = mtm.targetClass();
			SQLCreationBuilder targetBuilder = new SQLCreationBuilder(
					targetClass, mAnalyzerMap);
			Column targetMTMCol = targetBuilder.getMTMColumn();
			if (targetMTMCol != null) {
				// Removing the target's back-reference and clearing its flags keeps the target
				// from building relation tables again, including one back to this class; its
				// one-to-many fields keep theirs, as they are no columns of its table.
				targetBuilder.mColumnList.remove(targetMTMCol);
				for (Column c : targetBuilder.mColumnList) {
					if (!c.isAnnotationPresent(DatabaseOneToMany.class))
						c.setReference(false);
				}
				mSqlList.addAll(targetBuilder.build());

				String tableName = new StringBuilder(getTableName()).append(
						"_").append(targetBuilder.getTableName())
						.append("_mid").toString();

				// Built for targetClass only to pass the DatabaseTable check; its name and columns
				// are replaced next.
				SQLCreationBuilder midBuilder = new SQLCreationBuilder(
						targetClass, mAnalyzerMap);
				midBuilder.mTableName = tableName;
				midBuilder.mColumnList.clear();
				Column tempCol = null;
				try {
					// Cloned so the alias renames only the copy; the copy keeps the source field,
					// so its SQL type and nullability come from the original key's annotations.
					tempCol = getPrimaryColumn().clone();
				} catch (CloneNotSupportedException e) {
					throw new RuntimeException(e);
				}
				tempCol.setAliasColName(new StringBuilder(getTableName())
						.append("_").append(tempCol.getColumnName())
						.toString());
				midBuilder.mColumnList.add(tempCol);
				try {
					tempCol = targetBuilder.getPrimaryColumn().clone();
				} catch (CloneNotSupportedException e) {
					throw new RuntimeException(e);
				}
				tempCol.setAliasColName(new StringBuilder(targetBuilder
						.getTableName()).append("_")
						.append(tempCol.getColumnName()).toString());
				midBuilder.mColumnList.add(tempCol);
				midBuilder.setNoORM(true);
				midBuilder.setNoPrimaryKey(true);
				mSqlList.addAll(midBuilder.build());
				mSqlList.add(SqlUtil.createUnionPK(midBuilder.mTableName,
						midBuilder.mColumnList));

				// Index 0 holds this class's key and index 1 the target's, in the order added
				// above.
				Column firstCol = midBuilder.mColumnList.get(0);
				Column secCol = midBuilder.mColumnList.get(1);
				mSqlList.add(SqlUtil
						.createFK(midBuilder.mTableName,
								firstCol.getColumnName(), getTableName(),
								getPrimaryColumn().getColumnName()));
				mSqlList.add(SqlUtil.createFK(midBuilder.mTableName,
						secCol.getColumnName(), targetBuilder.getTableName(),
						targetBuilder.getPrimaryColumn().getColumnName()));
			}
		}
	}

}
