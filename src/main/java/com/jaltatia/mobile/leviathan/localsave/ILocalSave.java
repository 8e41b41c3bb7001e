package com.jaltatia.mobile.leviathan.localsave;

import android.app.Activity;

import java.io.Serializable;
import java.util.List;

/**
 * Storage for LocalDataEntity records; the activity-based methods snapshot that activity's fields
 * into the stored entity.
 */
public interface ILocalSave {

	/**
	 * 保存到数据库
	 * @param entity
	 */
	void save(LocalDataEntity entity);

	<T extends Serializable> void delete(LocalDataEntity entity);

	/**
	 * In LocalSaveManager this reports whether the table exists, not whether it has rows.
	 */
	boolean hasData();

	/**
	 * LocalSaveManager drops the tables rather than deleting rows.
	 */
	void clear();

	int getCount();

	/**
	 * 根据已有数据和范型更新
	 * @param entity
	 * @param generics
	 * @param activity
	 * @return
	 */
	<T extends Serializable> LocalDataEntity update(LocalDataEntity entity, String generics, Activity activity);

	/**
	 * 保存到数据库中
	 * @param type 地址类型
	 * @param generics 范型
	 * @param activity 界面实例
	 * @return 创建的本地保存数据实例，可用来更新
	 */
	LocalDataEntity save2DB(String type, String generics, Activity activity);

	/**
	 * 保存到数据库中
	 * @param entity 生成的本地保存数据
	 * @return
	 */
	LocalDataEntity save2DB(LocalDataEntity entity);

	/**
	 * 加载数据
	 * @param type
	 * @param limit
	 * @return 
	 */
	List<LocalDataEntity> loadFromDB(String type, String limit);
	
	/**
	 * 加载数据
	 * @param type
	 * @return 
	 */
	List<LocalDataEntity> loadFromDB(String type);
	
	/**
	 * 加载数据
	 * @param lde
	 * @return
	 */
	List<LocalDataEntity> loadFromEntity(LocalDataEntity lde);
	
	/**
	 * 通过条件加载
	 * @param where
	 * @return
	 */
	List<LocalDataEntity> loadFromWhere(String where, String[] selectionArgs, String orderBy);
}
