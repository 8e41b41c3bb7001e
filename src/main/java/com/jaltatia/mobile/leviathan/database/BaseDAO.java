/*
 * Reflection-based mapping of objects to SQLite rows. ANALYZERS converts non-primitive field
 * values to stored values and back; toValues and read walk the column fields for writes and reads.
 * insert, read and delete recurse through one-to-many fields, so an owner and its collections are
 * written, loaded and removed together. Public methods take their database from BaseDAOHelper and
 * wrap multi-step work in one transaction. Table statements come from SQLCreationBuilder, which
 * dropTables also reads to find table names.
 */
package com.jaltatia.mobile.leviathan.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.jaltatia.mobile.leviathan.database.annotation.DatabaseAutoIncrement;
import com.jaltatia.mobile.leviathan.database.annotation.DatabaseColumn;
import com.jaltatia.mobile.leviathan.database.annotation.DatabaseManyToMany;
import com.jaltatia.mobile.leviathan.database.annotation.DatabaseOneToMany;
import com.jaltatia.mobile.leviathan.database.annotation.DatabasePrimaryKey;
import com.jaltatia.mobile.leviathan.database.annotation.DatabaseTable;
import com.jaltatia.mobile.leviathan.database.newdao.SQLCreationBuilder;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Stores the @DatabaseColumn fields of a @DatabaseTable class as rows. Fields without a column
 * annotation are not stored. A @DatabaseOneToMany collection is stored in the target's table,
 * each row linked by the column <table>_<primary key>; it is loaded and deleted with its owner.
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public class BaseDAO<T> implements IDAO<T> {
	/** column type and conversion of each non-primitive field type; enums share Enum.class */
	static final Map<Class<?>, Analyzer<?, ?>> ANALYZERS = new HashMap<Class<?>, Analyzer<?, ?>>();

	// Holds a fixed column type name and writes values unchanged. Subclasses supply getValueFromDB
	// and override getValueForDB where the stored form differs.
	private abstract static class TypeAnalyzer<V> implements Analyzer<V, Object> {
		private final String mType;

		TypeAnalyzer(String type) {
			mType = type;
		}

		@Override
		public String getColumnType(Class<? extends V> cls) {
			return mType;
		}

		@Override
		public Object getValueForDB(V value) {
			return value;
		}
	}

	static {
		ANALYZERS.put(String.class, new TypeAnalyzer<String>("TEXT") {
			public String getValueFromDB(Class<? extends String> cls, Cursor c, int column) {
				return c.getString(column);
			}
		});
		// Integer and Long both map to INTEGER and differ only in the cursor getter used when
		// reading.
		ANALYZERS.put(Integer.class, new TypeAnalyzer<Integer>("INTEGER") {
			public Integer getValueFromDB(Class<? extends Integer> cls, Cursor c, int column) {
				return c.getInt(column);
			}
		});
		ANALYZERS.put(Long.class, new TypeAnalyzer<Long>("INTEGER") {
			public Long getValueFromDB(Class<? extends Long> cls, Cursor c, int column) {
				return c.getLong(column);
			}
		});
		ANALYZERS.put(Double.class, new TypeAnalyzer<Double>("REAL") {
			public Double getValueFromDB(Class<? extends Double> cls, Cursor c, int column) {
				return c.getDouble(column);
			}
		});
		// Written as a Boolean, which put turns into 1 or 0. Read back as true for any nonzero
		// value.
		ANALYZERS.put(Boolean.class, new TypeAnalyzer<Boolean>("INTEGER") {
			public Boolean getValueFromDB(Class<? extends Boolean> cls, Cursor c, int column) {
				return c.getInt(column) != 0;
			}
		});
		// Stored as epoch milliseconds: new Date(0) is stored as 0.
		ANALYZERS.put(Date.class, new TypeAnalyzer<Date>("INTEGER") {
			public Object getValueForDB(Date value) {
				return value.getTime();
			}

			public Date getValueFromDB(Class<? extends Date> cls, Cursor c, int column) {
				return new Date(c.getLong(column));
			}
		});
		// Registered under Enum.class because each enum is its own class. Values are stored by
		// name(), so renaming a constant makes valueOf throw for old rows. The field's own enum
		// class arrives as cls when reading.
		ANALYZERS.put(Enum.class, new TypeAnalyzer<Enum>("TEXT") {
			public Object getValueForDB(Enum value) {
				return value.name();
			}

			public Enum getValueFromDB(Class<? extends Enum> cls, Cursor c, int column) {
				return Enum.valueOf(cls, c.getString(column));
			}
		});
	}

	private BaseDAOHelper<T> mHelper;
	private Class<T> mClass;

	public BaseDAO(BaseDAOHelper<T> helper) {
		mHelper = helper;
		// The entity class fixes the table that every instance method works on.
		mClass = helper.getEntityClass();
	}

	@Override
	public boolean checkTableAvailable() {
		// True only when sqlite_master lists a table with this class's name.
		Cursor c = mHelper.getReadableDatabase().rawQuery(
				"SELECT count(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
				new String[] { tableName(mClass) });
		try {
			return c.moveToFirst() && c.getInt(0) > 0;
		} finally {
			c.close();
		}
	}

	// Runs every statement SQLCreationBuilder produces in one transaction, so either all tables
	// are created or none.
	@Override
	public void createTable() {
		SQLiteDatabase db = mHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			for (String sql : new SQLCreationBuilder(mClass, ANALYZERS).build()) {
				db.execSQL(sql);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	// Tries an update first and inserts only when no row matched: where "id = ?" with {"5"} and no
	// row 5 inserts. The two steps share no transaction, and child rows are written only on the
	// insert path.
	@Override
	public void addOrUpdateData(String where, String[] whereArgs, T t) {
		if (update(where, whereArgs, t) == 0) {
			insert(t);
		}
	}

	// The recursive delete of owned rows and owners shares one transaction, so both are removed or
	// neither.
	@Override
	public int delete(String where, String[] whereArgs) {
		SQLiteDatabase db = mHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			int count = delete(db, mClass, where, whereArgs);
			db.setTransactionSuccessful();
			return count;
		} finally {
			db.endTransaction();
		}
	}

	// The auto-increment key is never written by an update. Only this class's own table changes,
	// and one-to-many children are untouched.
	@Override
	public int update(String where, String[] whereArgs, T t) {
		ContentValues cv = toValues(t, true);
		return mHelper.getWritableDatabase().update(tableName(mClass), cv, where, whereArgs);
	}

	// Commits only when the owner and every child row were inserted. A -1 anywhere rolls back the
	// whole tree, including the owner.
	@Override
	public long insert(T t) {
		SQLiteDatabase db = mHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			long id = insert(db, t, null, null);
			if (id != -1) {
				db.setTransactionSuccessful();
			}
			return id;
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public List<T> queryForAll() {
		// Null arguments mean every row, in no set order, with no limit.
		return queryForAll(null, null, null, null);
	}

	@Override
	public List<T> queryForAll(String where, String[] whereArgs, String orderBy) {
		return queryForAll(where, whereArgs, orderBy, null);
	}

	@Override
	public List<T> queryForAll(String where, String[] whereArgs, String orderBy, String limit) {
		return query(mHelper.getReadableDatabase(), mClass, where, whereArgs, orderBy, limit);
	}

	@Override
	public void dropAllTables() {
		// Drops run one by one without a transaction.
		dropTables(mHelper.getWritableDatabase(), mClass);
	}

	@Override
	public int getRecordCount() {
		// The long count from queryNumEntries is cast to int.
		return (int) DatabaseUtils.queryNumEntries(mHelper.getReadableDatabase(), tableName(mClass));
	}

	/**
	 * Drops every table that createTable makes for the class.
	 */
	static void dropTables(SQLiteDatabase db, Class<?> cls) {
		for (String sql : new SQLCreationBuilder(cls, ANALYZERS).build()) {
			if (sql.startsWith("CREATE TABLE ")) {
				// The 13 skipped characters are "CREATE TABLE ", and the name ends at the next
				// space: "CREATE TABLE book (...)" drops "book". A statement without a space after
				// the name makes indexOf return -1 and substring throw.
				db.execSQL("DROP TABLE IF EXISTS " + sql.substring(13, sql.indexOf(' ', 13)));
			}
		}
	}

	// / rows ///////////////

	private static String tableName(Class<?> cls) {
		// Every mapped class needs @DatabaseTable, including one-to-many target classes.
		DatabaseTable dt = cls.getAnnotation(DatabaseTable.class);
		if (dt == null) {
			throw new IllegalArgumentException("no DatabaseTable.");
		}
		return dt.name();
	}

	/** non-static, non-final fields of the class and its superclasses, subclass first */
	private static List<Field> fields(Class<?> cls) {
		List<Field> fields = new ArrayList<Field>();
		for (; cls != null; cls = cls.getSuperclass()) {
			for (Field f : cls.getDeclaredFields()) {
				if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
					// setAccessible lets private fields be read and set. Since subclass fields
					// come first, primaryField prefers a subclass key over a superclass key.
					f.setAccessible(true);
					fields.add(f);
				}
			}
		}
		return fields;
	}

	private static boolean isColumn(Field f) {
		// Relation fields are excluded even when they also carry @DatabaseColumn.
		return f.isAnnotationPresent(DatabaseColumn.class)
				&& !f.isAnnotationPresent(DatabaseOneToMany.class)
				&& !f.isAnnotationPresent(DatabaseManyToMany.class);
	}

	// Returns the first column field marked as primary key or auto-increment. With none, read and
	// delete skip one-to-many fields.
	private static Field primaryField(Class<?> cls) {
		for (Field f : fields(cls)) {
			if (isColumn(f) && (f.isAnnotationPresent(DatabasePrimaryKey.class)
					|| f.isAnnotationPresent(DatabaseAutoIncrement.class))) {
				return f;
			}
		}
		return null;
	}

	/** the column in the target table that links a row to its owner of class cls */
	private static String linkColumn(Class<?> cls, Field pk) {
		// An owner table "book" with key column "id" links its children through "book_id".
		return tableName(cls) + "_" + pk.getAnnotation(DatabaseColumn.class).name();
	}

	private static Object valueForDB(Field f, Object obj) throws IllegalAccessException {
		Object v = f.get(obj);
		Class<?> type = f.getType();
		// Null, primitives (boxed by Field.get) and byte[] pass through unchanged. A type with no
		// analyzer also passes through and is stored by put as its toString text.
		if (v == null || type.isPrimitive() || type == byte[].class) {
			return v;
		}
		Analyzer a = ANALYZERS.get(type.isEnum() ? Enum.class : type);
		return a == null ? v : a.getValueForDB(v);
	}

	// Booleans become 1 or 0 and chars their code. Long, Integer and Short are stored as long, and
	// any other Number (Float 1.5f, Double, Byte) as double.
	private static void put(ContentValues cv, String key, Object v) {
		if (v == null) {
			cv.putNull(key);
		} else if (v instanceof byte[]) {
			cv.put(key, (byte[]) v);
		} else if (v instanceof Boolean) {
			cv.put(key, ((Boolean) v) ? 1 : 0);
		} else if (v instanceof Character) {
			cv.put(key, (int) (Character) v);
		} else if (v instanceof Long || v instanceof Integer || v instanceof Short) {
			cv.put(key, ((Number) v).longValue());
		} else if (v instanceof Number) {
			cv.put(key, ((Number) v).doubleValue());
		} else {
			cv.put(key, v.toString());
		}
	}

	/** the column values of obj; an auto-increment key is left out when 0 or when updating */
	private static ContentValues toValues(Object obj, boolean forUpdate) {
		ContentValues cv = new ContentValues();
		try {
			for (Field f : fields(obj.getClass())) {
				if (!isColumn(f)) {
					continue;
				}
				Object v = valueForDB(f, obj);
				// A key of 0 is left out so SQLite assigns one. A nonzero key is kept, so the row
				// is inserted under that id. Updates always leave the key out.
				if (f.isAnnotationPresent(DatabaseAutoIncrement.class)
						&& (forUpdate || (v instanceof Number && ((Number) v).longValue() == 0))) {
					continue;
				}
				put(cv, f.getAnnotation(DatabaseColumn.class).name(), v);
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		return cv;
	}

	private static long insert(SQLiteDatabase db, Object obj, String linkCol, Object linkValue) {
		Class<?> cls = obj.getClass();
		ContentValues cv = toValues(obj, false);
		if (linkCol != null) {
			// The link column is added after the object's own values, so it overrides a field that
			// maps to the same column name.
			put(cv, linkCol, linkValue);
		}
		long id = db.insert(tableName(cls), null, cv);
		// When the row itself fails, its children are not attempted.
		if (id == -1) {
			return id;
		}
		try {
			Field pk = primaryField(cls);
			// The generated rowid is written back into an int or long key before children are
			// inserted, so they link to it. An insert returning 7 sets the key to 7, and each
			// child row then gets book_id = 7.
			if (pk != null && pk.isAnnotationPresent(DatabaseAutoIncrement.class)) {
				if (pk.getType() == int.class) {
					pk.setInt(obj, (int) id);
				} else if (pk.getType() == long.class) {
					pk.setLong(obj, id);
				}
			}
			for (Field f : fields(cls)) {
				DatabaseOneToMany otm = f.getAnnotation(DatabaseOneToMany.class);
				// A null collection is skipped.
				Collection<?> children = otm == null ? null : (Collection<?>) f.get(obj);
				if (children != null) {
					for (Object child : children) {
						if (insert(db, child, linkColumn(cls, pk), valueForDB(pk, obj)) == -1) {
							// The first failing child stops the rest. Rows already inserted stay
							// until the caller's transaction rolls back.
							return -1;
						}
					}
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		return id;
	}

	private static <E> List<E> query(SQLiteDatabase db, Class<E> cls, String where,
			String[] whereArgs, String orderBy, String limit) {
		List<E> list = new ArrayList<E>();
		// All columns are selected, and read looks each one up by name.
		Cursor c = db.query(tableName(cls), null, where, whereArgs, null, null, orderBy, limit);
		try {
			while (c.moveToNext()) {
				list.add(read(db, cls, c));
			}
		} finally {
			c.close();
		}
		return list;
	}

	private static <E> E read(SQLiteDatabase db, Class<E> cls, Cursor c) {
		try {
			// A no-argument constructor is required, though it may be private.
			Constructor<E> ctor = cls.getDeclaredConstructor();
			ctor.setAccessible(true);
			E obj = ctor.newInstance();
			for (Field f : fields(cls)) {
				if (!isColumn(f)) {
					continue;
				}
				int idx = c.getColumnIndex(f.getAnnotation(DatabaseColumn.class).name());
				Class<?> type = f.getType();
				// A column missing from the result is skipped. A SQL NULL leaves an object field
				// at its constructor value, while primitive fields are still read through the
				// cursor getter.
				if (idx < 0 || (c.isNull(idx) && !type.isPrimitive())) {
					continue;
				}
				if (type == int.class) {
					f.setInt(obj, c.getInt(idx));
				} else if (type == long.class) {
					f.setLong(obj, c.getLong(idx));
				} else if (type == short.class) {
					f.setShort(obj, c.getShort(idx));
				} else if (type == char.class) {
					f.setChar(obj, (char) c.getInt(idx));
				} else if (type == boolean.class) {
					f.setBoolean(obj, c.getInt(idx) != 0);
				} else if (type == float.class) {
					f.setFloat(obj, c.getFloat(idx));
				} else if (type == double.class) {
					f.setDouble(obj, c.getDouble(idx));
				} else if (type == byte[].class) {
					f.set(obj, c.getBlob(idx));
				} else {
					// Any other type goes through ANALYZERS. A type with no analyzer makes this
					// throw, and the catch rethrows that as a RuntimeException.
					f.set(obj, ((Analyzer) ANALYZERS.get(type.isEnum() ? Enum.class : type))
							.getValueFromDB(type, c, idx));
				}
			}
			// Children are loaded only after all columns are set, because the link value is the
			// object's key.
			Field pk = primaryField(cls);
			for (Field f : fields(cls)) {
				DatabaseOneToMany otm = f.getAnnotation(DatabaseOneToMany.class);
				if (otm != null && pk != null) {
					// A field typed List, Collection or ArrayList gets an ArrayList; any other
					// collection type, such as Set, gets a HashSet.
					Collection coll = f.getType().isAssignableFrom(ArrayList.class)
							? new ArrayList() : new HashSet();
					// One query is made per owner and relation. The recursion through query and
					// read also loads grandchildren.
					coll.addAll(query(db, otm.targetClass(), linkColumn(cls, pk) + " = ?",
							new String[] { String.valueOf(valueForDB(pk, obj)) }, null, null));
					f.set(obj, coll);
				}
			}
			return obj;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** deletes the matching rows and, first, the rows they own */
	private static int delete(SQLiteDatabase db, Class<?> cls, String where, String[] whereArgs) {
		// Owned rows go first: the owners' keys are selected with the same where clause while
		// those rows still exist, and each key deletes its children recursively. Only owner rows
		// are counted in the result.
		Field pk = primaryField(cls);
		for (Field f : fields(cls)) {
			DatabaseOneToMany otm = f.getAnnotation(DatabaseOneToMany.class);
			if (otm != null && pk != null) {
				String pkName = pk.getAnnotation(DatabaseColumn.class).name();
				Cursor c = db.query(tableName(cls), new String[] { pkName }, where, whereArgs,
						null, null, null);
				try {
					while (c.moveToNext()) {
						delete(db, otm.targetClass(), linkColumn(cls, pk) + " = ?",
								new String[] { c.getString(0) });
					}
				} finally {
					c.close();
				}
			}
		}
		return db.delete(tableName(cls), where, whereArgs);
	}
}
