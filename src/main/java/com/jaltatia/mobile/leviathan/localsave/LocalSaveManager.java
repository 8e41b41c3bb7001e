/*
 * Stores activity state in the local_data table and restores it. update and the activity form of
 * save2DB collect each LocalSaveable field of an activity and its superclasses into a
 * name-to-value HashMap, which becomes one serialized LocalDataEntity row. loadFromLocalEntityMap
 * writes such a map back into the same fields. One lazily built, synchronized instance owns the
 * DAO. The save, update, save2DB and loadFromDB paths create the table first if it is missing.
 */
package com.jaltatia.mobile.leviathan.localsave;

import android.app.Activity;
import android.content.Context;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.TextView;

import com.jaltatia.mobile.leviathan.database.DBFactory;
import com.jaltatia.mobile.leviathan.database.IDAO;
import com.jaltatia.mobile.leviathan.localsave.annotation.LocalSaveable;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalSaveManager implements ILocalSave {

	/**
	 * Set once by getInstance, so the first call's context is the one used to build the helper,
	 * and later contexts are ignored.
	 */
	private static ILocalSave instance;

	private IDAO<LocalDataEntity> mDao;

	/**
	 * Creates the table when the DAO reports it unavailable, so a fresh database can be queried at
	 * once.
	 */
	private LocalSaveManager(Context context) {
		LocalDatabaseHelper dbHelper = new LocalDatabaseHelper(
				context);
		mDao = DBFactory.newDAO(dbHelper);

		if (!mDao.checkTableAvailable())
			mDao.createTable();
	}

	/**
	 * Synchronized so that two first calls running at the same time cannot build two managers.
	 */
	public static synchronized ILocalSave getInstance(Context context) {
		if (instance == null) {
			instance = new LocalSaveManager(context);
		}
		return instance;
	}

	@Override
	public void save(LocalDataEntity lde) {
		if (!mDao.checkTableAvailable())
			mDao.createTable();
		mDao.addOrUpdateData("id = ?", new String[] { String.valueOf(lde.id) },
				lde);
	}

	@Override
	public <T extends Serializable> void delete(LocalDataEntity lde) {
		mDao.delete("id = ?",
				new String[] { String.valueOf(lde.getId()) });
	}

	@Override
	public <T extends Serializable> LocalDataEntity update(LocalDataEntity lde,
			String content, Activity activity) {

		HashMap<String, Object> dataMap = getMapFrom(activity);

		LocalDataEntity updated = new LocalDataEntity(lde.type, content, dataMap);
		updated.id = lde.id;

		if (!mDao.checkTableAvailable())
			mDao.createTable();
		mDao.update("id = ?", new String[] { String.valueOf(lde.id) }, updated);
		return updated;
	}

	@Override
	public LocalDataEntity save2DB(String type, String content, Activity activity) {
		HashMap<String, Object> dataMap = getMapFrom(activity);

		LocalDataEntity lde = new LocalDataEntity(type, content, dataMap);
		if (!mDao.checkTableAvailable())
			mDao.createTable();
		mDao.insert(lde);
		return lde;
	}

	@Override
	public LocalDataEntity save2DB(LocalDataEntity entity) {
		if (!mDao.checkTableAvailable())
			mDao.createTable();
		mDao.insert(entity);
		return entity;
	}

	@Override
	public List<LocalDataEntity> loadFromDB(String type, String limit) {
		if (!mDao.checkTableAvailable())
			mDao.createTable();

		List<LocalDataEntity> ldes;
		if (type == null) {
			ldes = mDao.queryForAll();
		} else {
			ldes = mDao.queryForAll("type = ?", new String[] { type }, null,
					limit);
		}

		return ldes;
	}

	@Override
	public List<LocalDataEntity> loadFromDB(String type) {
		return loadFromDB(type, null);
	}

	@Override
	public List<LocalDataEntity> loadFromEntity(LocalDataEntity lde) {
		List<LocalDataEntity> list;
		if (lde == null) {
			list = mDao.queryForAll();
		} else {
			list = mDao.queryForAll("id = ?", new String[] { String.valueOf(lde.id) },
					null);
		}
		return list;
	}
	
	@Override
	public List<LocalDataEntity> loadFromWhere(String where, String[] selectionArgs, String orderBy){
		return mDao.queryForAll(where, selectionArgs, orderBy);
	}
	
	/**
	 * 从map加载到activity，通过{@link LocalSaveable}注解进行注入
	 * @param activity
	 * @param map
	 * @param listener
	 */
	public static void loadFromMap(Activity activity, Map<String, Object> map,
			OnLocalDataListener listener) {
		// null is passed here, and the listener is notified separately, only after every field has
		// been set.
		loadFromLocalEntityMap(activity, map, null);
		onLoaded(listener);
	}

	/**
	 * Writes each LocalSaveable field whose name maps to a non-null value. Any reflection or cast
	 * failure, such as a null view field or a value of the wrong type, aborts with
	 * RuntimeException, and fields set earlier stay changed.
	 */
	public static void loadFromLocalEntityMap(Activity activity,
			Map<String, Object> map, OnLocalDataListener listener) {
		Class<?> clazz = activity.getClass();

		List<Field> fields = getFields(clazz);
		Object obj;
		for (Field f : fields) {
			f.setAccessible(true);
			if (f.isAnnotationPresent(LocalSaveable.class)) {
				Object value = map.get(f.getName());
				if (value == null)
					continue;
				try {
					obj = f.get(activity);
					Class<?> fieldType = f.getType();
					// The boxed value must fit the field: Field.set unwraps an Integer into an
					// int, but rejects a Long for an int field with IllegalArgumentException.
					if (fieldType.isPrimitive()) {
						f.set(activity, value);
					} else if (Checkable.class.isAssignableFrom(fieldType)) {
						Checkable check = (Checkable) obj;
						check.setChecked((Boolean) value);
					} else if (TextView.class.isAssignableFrom(fieldType)) {
						TextView tv = (TextView) obj;
						tv.setText((String) value);
					} else if (AdapterView.class.isAssignableFrom(fieldType)) {
						AdapterView<?> adapterView = (AdapterView<?>) obj;
						adapterView.setSelection((Integer) value);
					} else if (Collection.class.isAssignableFrom(fieldType)) {
						// A null field receives the stored instance itself. A non-null one keeps
						// its items and gains the stored ones, so loading twice into a list
						// duplicates its entries.
						if (obj == null) {
							f.set(activity, value);
						} else {
							Collection dstCollection = (Collection) obj;
							Collection srcCollection = (Collection) value;
							dstCollection.addAll(srcCollection);
						}
					} else if (Map.class.isAssignableFrom(fieldType)) {
						if (obj == null) {
							f.set(activity, value);
						} else {
							Map dstMap = (Map) obj;
							Map srcMap = (Map) value;
							dstMap.putAll(srcMap);
						}
					} else if (Serializable.class.isAssignableFrom(fieldType)) {
						f.set(activity, value);
					}
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}
	}

	/**
	 * Walks from the class through every superclass up to Object, skipping only fields that are
	 * both static and final. A subclass field and a superclass field with the same name are both
	 * kept, with the subclass field listed first.
	 */
	private static List<Field> getFields(Class<?> clazz) {
		List<Field> fields = new ArrayList<Field>();
		do {
			for (Field f : clazz.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers())
						&& Modifier.isFinal(f.getModifiers()))
					continue;
				fields.add(f);
			}

			clazz = clazz.getSuperclass();
		} while (clazz != null);
		return fields;
	}

	/**
	 * Maps each LocalSaveable field name to a storable value. Primitives are stored boxed even
	 * when zero, while null reference fields are left out, so loading never clears them. Widgets
	 * give their state, not the view: a CheckBox gives a Boolean, a TextView its text as a String,
	 * an AdapterView its selected position. Other values are kept only if the object itself is
	 * Serializable. When two fields share a name, the superclass value is put later and wins.
	 */
	private HashMap<String, Object> getMapFrom(Activity activity) {
		Class<?> clazz = activity.getClass();

		List<Field> fields = getFields(clazz);

		HashMap<String, Object> dataMap = new HashMap<String, Object>();

		for (Field f : fields) {
			f.setAccessible(true);
			if (f.isAnnotationPresent(LocalSaveable.class)) {
				try {
					Class<?> fieldType = f.getType();
					if (fieldType.isPrimitive()) {
						dataMap.put(f.getName(), f.get(activity));
						continue;
					} else {
						Object obj = f.get(activity);
						if (obj == null)
							continue;
						if (Checkable.class.isAssignableFrom(fieldType)) {
							Checkable check = (Checkable) obj;
							dataMap.put(f.getName(), check.isChecked());
						} else if (TextView.class.isAssignableFrom(fieldType)) {
							TextView tv = (TextView) obj;
							dataMap.put(f.getName(), tv.getText().toString());
						} else if (AdapterView.class
								.isAssignableFrom(fieldType)) {
							AdapterView<?> adapterView = (AdapterView<?>) obj;
							dataMap.put(f.getName(),
									adapterView.getSelectedItemPosition());
						} else if (obj instanceof Serializable) {
							// The value decides, so a field declared as List or Map is kept too.
							dataMap.put(f.getName(), obj);
						}
					}
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}
		return dataMap;
	}

	/**
	 * Reports only whether the table exists, not whether it holds any rows; getCount gives the row
	 * count.
	 */
	@Override
	public boolean hasData() {
		return mDao.checkTableAvailable();
	}

	@Override
	public void clear() {
		// Drops the tables instead of deleting rows. Paths that check the table recreate it on
		// their next use, while delete, loadFromEntity, loadFromWhere and getCount do not.
		mDao.dropAllTables();
	}

	@Override
	public int getCount() {
		return mDao.getRecordCount();
	}

	/**
	 * A null listener is allowed and is skipped.
	 */
	private static void onLoaded(OnLocalDataListener listener) {
		if (listener != null)
			listener.onLocalDataLoaded();
	}
}
