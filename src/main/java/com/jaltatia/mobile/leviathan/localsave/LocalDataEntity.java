/*
 * Row of the local_data table that holds a Serializable object as Java-serialized bytes, along
 * with its class name, a type, a content string, timestamps and an optional user id. The
 * constructors and setEntity serialize the object at once through fillData. get rebuilds the
 * object lazily from data and className and caches it in entity. Equality and hashing use only id,
 * so two rows that were never given an id both have 0 and compare equal. Parcelable support writes
 * and reads the fields in one fixed order.
 */
package com.jaltatia.mobile.leviathan.localsave;

import android.os.Parcel;
import android.os.Parcelable;

import com.jaltatia.mobile.leviathan.database.annotation.DatabaseAutoIncrement;
import com.jaltatia.mobile.leviathan.database.annotation.DatabaseColumn;
import com.jaltatia.mobile.leviathan.database.annotation.DatabaseIndex;
import com.jaltatia.mobile.leviathan.database.annotation.DatabaseTable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;

/**
 * 本地数据基类
 * 
 */
@DatabaseTable(name = "local_data")
public class LocalDataEntity implements Serializable, Parcelable {

	/**
	 * Keeps Java serialization of this class compatible for as long as the value stays the same.
	 */
	private static final long serialVersionUID = 402113804869967724L;

	/**
	 * Auto-increment key, 0 until set. It is the only field used by equals and hashCode, and by
	 * the manager's id = ? queries.
	 */
	@DatabaseAutoIncrement
	@DatabaseColumn(name = "id")
	public long id;

	/**
	 * 用户自定义类型
	 */
	@DatabaseColumn(name = "type")
	public String type;

	/**
	 * 用户自定义范型
	 */
	@DatabaseColumn(name = "content")
	public String content;

	/**
	 * 用于已知class反序列化时到具体类（class.getName）
	 */
	@DatabaseColumn(name = "class_name")
	public String className;

	/**
	 * Java对象的Byte[]
	 */
	@DatabaseColumn(name = "data")
	public byte[] data;

	/**
	 * 创建时间
	 */
	@DatabaseColumn(name = "creation_date")
	@DatabaseIndex
	public Date creationDate;

	/**
	 * 修改时间
	 */
	@DatabaseColumn(name = "modification_date")
	@DatabaseIndex
	public Date modificationDate;

	/**
	 * Set by the four-argument constructor; otherwise null unless read from a parcel.
	 */
	@DatabaseColumn(name = "user_id")
	public String userId;

	@DatabaseColumn(name = "extra1")
	public String extra1;

	@DatabaseColumn(name = "extra2")
	public String extra2;

	/**
	 * 缓存数据
	 */
	public Serializable entity;

	/**
	 * Leaves data and className null, so get throws RuntimeException until they are filled.
	 */
	public LocalDataEntity() {

	}

	/**
	 * generics is stored in content, and entity is serialized right away. A null entity throws
	 * NullPointerException in fillData, and an object that cannot be serialized ends up as a
	 * RuntimeException.
	 */
	public LocalDataEntity(String type, String generics, Serializable entity) {
		super();
		this.entity = entity;
		this.type = type;
		this.content = generics;
		fillData(entity);
	}

	/**
	 * userId is set after delegating, so the shared constructor's work runs first.
	 */
	public LocalDataEntity(String userId, String type, String generics,
			Serializable entity) {
		this(type, generics, entity);
		this.userId = userId;
	}

	/**
	 * Records the runtime class name that get later loads, then replaces data with the full
	 * serialized bytes. Any IOException, including one from close, is rethrown as
	 * RuntimeException.
	 */
	private void fillData(Serializable entity) {
		className = entity.getClass().getName();

		// Both dates are reset on every call, so setEntity overwrites creationDate as well.
		creationDate = new Date();
		modificationDate = new Date();
		ObjectOutputStream oos = null;
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			oos = new ObjectOutputStream(bos);
			oos.writeObject(entity);
			this.data = bos.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			try {
				if (oos != null)
					oos.close();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}

		}
	}

	/**
	 * Returns the cached object if there is one. Otherwise it loads className, deserializes data
	 * and caches the result, so later calls skip this work. A missing class, null data or an
	 * object whose class is not className's class or a subclass of it all become RuntimeException.
	 */
	private Serializable internalGet() {
		if (entity == null) {
			ObjectInputStream ois = null;
			try {
				Class<?> clazz = Class.forName(className);
				ois = new ObjectInputStream(new ByteArrayInputStream(data));
				entity = (Serializable) clazz.cast(ois.readObject());
			} catch (Exception e) {
				throw new RuntimeException(e);
			} finally {
				try {
					if (ois != null)
						ois.close();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}
		return entity;
	}

	/**
	 * The cast is unchecked, so a wrong T fails with ClassCastException at the caller's
	 * assignment, not here.
	 */
	@SuppressWarnings("unchecked")
	public <T> T get() {
		return (T) internalGet();
	}

	public void setModificationDate(Date modificationDate) {
		this.modificationDate = modificationDate;
	}

	/**
	 * Replaces the cached object and serializes it again, which also resets both timestamps to
	 * now.
	 */
	public void setEntity(Serializable entity) {
		this.entity = entity;
		fillData(entity);
	}

	public long getId() {
		return id;
	}

	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * Folds the 64-bit id into an int by xor-ing its high word into its low word; for example, id
	 * 5 gives 31 * 1 + 5 = 36.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (int) (id ^ (id >>> 32));
		return result;
	}

	/**
	 * The classes must match exactly, so a subclass instance never equals a LocalDataEntity with
	 * the same id.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		LocalDataEntity other = (LocalDataEntity) obj;
		if (id != other.id)
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "LocalDataEntity [id=" + id + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The order here must match createFromParcel exactly. The extra length int, -1 for null data,
	 * lets the reader size the array before readByteArray fills it. The cached entity is written
	 * alongside its bytes, so a parcel can carry the object twice.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeString(className);
		dest.writeString(content);
		dest.writeString(type);

		dest.writeInt(data == null ? -1 : data.length);
		if (data != null)
			dest.writeByteArray(data);
		dest.writeSerializable(entity);

		dest.writeSerializable(creationDate);
		dest.writeSerializable(modificationDate);

		dest.writeString(userId);
		dest.writeString(extra1);
		dest.writeString(extra2);
	}

	/**
	 * Reads the values back in the order writeToParcel wrote them. A length of -1 leaves data
	 * null, and any other length, including 0, allocates an array of that size.
	 */
	public static final Parcelable.Creator<LocalDataEntity> CREATOR = new Parcelable.Creator<LocalDataEntity>() {

		@Override
		public LocalDataEntity createFromParcel(Parcel source) {
			LocalDataEntity lde = new LocalDataEntity();
			lde.id = source.readLong();
			lde.className = source.readString();
			lde.content = source.readString();
			lde.type = source.readString();

			int length = source.readInt();
			if (length > -1) {
				lde.data = new byte[length];
				source.readByteArray(lde.data);
			}
			// Restores the cached object, so get returns it without deserializing data.
			lde.entity = source.readSerializable();

			// These casts rely on the two slots holding Date values or null, as writeToParcel
			// wrote them.
			lde.creationDate = (Date) source.readSerializable();
			lde.modificationDate = (Date) source.readSerializable();

			lde.userId = source.readString();
			lde.extra1 = source.readString();
			lde.extra2 = source.readString();

			return lde;
		}

		@Override
		public LocalDataEntity[] newArray(int size) {
			return new LocalDataEntity[size];
		}
	};

}
