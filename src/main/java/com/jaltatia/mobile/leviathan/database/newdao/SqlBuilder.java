/*
 * Keeps a class and, through getFields, lists the declared fields of it and every superclass,
 * subclass first, with no filtering: final and unannotated fields are included, unlike in
 * SQLCreationBuilder. hasRef flags one-to-one and one-to-many fields.
 */
package com.jaltatia.mobile.leviathan.database.newdao;

import com.jaltatia.mobile.leviathan.database.annotation.DatabaseOneToMany;
import com.jaltatia.mobile.leviathan.database.annotation.DatabaseOneToOne;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SqlBuilder {
	private Class<?> mClass;

	public SqlBuilder(Class<?> cls) {
		mClass = cls;
	}

	public List<String> buildCreationSQL() {
		return null;
	}

	private String getCreationSQL() {
		return null;
	}

	private String getCreationSQLWithRef() {
		return null;
	}

	private boolean hasRef(Field f) {
		return f.isAnnotationPresent(DatabaseOneToOne.class)
				|| f.isAnnotationPresent(DatabaseOneToMany.class);
	}

	private List<Field> getFields() {
		Class<?> clazz = mClass;
		List<Field> fields = new ArrayList<Field>();

		do {
			fields.addAll(Arrays.asList(clazz.getDeclaredFields()));
			clazz = clazz.getSuperclass();
		} while (clazz != null);
		return fields;
	}
}
