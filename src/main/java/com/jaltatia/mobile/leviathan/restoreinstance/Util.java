/*
 * Copies an object's fields into an Android Bundle by reflection and writes them back later,
 * keying each entry by field name. save2State walks the non-final fields from getFields and stores
 * primitives, lists, Parcelables and Serializables directly. For list, pager and checkable views
 * it stores the view state plus, recursively, the adapter's fields in a nested Bundle under
 * suffixed keys. loadFromState reads those same keys in the same branch order, so adding a field
 * kind needs matching branches in both methods.
 */
package com.jaltatia.mobile.leviathan.restoreinstance;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.jaltatia.mobile.leviathan.restoreinstance.annotation.Restore;
import com.jaltatia.mobile.leviathan.restoreinstance.annotation.RestoreInstanceState;
import com.jaltatia.mobile.leviathan.utils.ActivityUtil;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

class Util {
	private final static String TAG = "RestoreInstance";
	
	/**
	 * Turns both annotation checks off, so every non-final field of a supported type is saved.
	 */
	static void save2StateWithoutRI(Object object, Bundle outState){
		save2State(object, outState, false);
	}
	
	/**
	 * Saves only if the class has RestoreInstanceState, and only fields marked Restore. Nested
	 * adapters are saved through this variant too, so an adapter class needs the same marks to
	 * contribute anything.
	 */
	public static void save2State(Object object, Bundle outState){
		save2State(object, outState, true);
	}
	
	private static void save2State(Object object, Bundle outState, boolean checkRestoreInstanceAnno) {
		// A list or pager whose adapter is not set yet has no adapter fields to save.
		if(object == null) {
			return;
		}
		Class<?> clazz = object.getClass();
		// With checks on, an unmarked class saves nothing and leaves outState unchanged.
		if(!checkRestoreInstanceAnno || clazz.isAnnotationPresent(RestoreInstanceState.class)) {
			List<Field> fields = getFields(clazz);
			for(Field f : fields) {
				// Needed for private fields; without it the reads below throw
				// IllegalAccessException.
				f.setAccessible(true);

				Class<?> fieldType = f.getType();
				if(!checkRestoreInstanceAnno || f.isAnnotationPresent(Restore.class)) {
					try {
						
						// Each primitive has its own typed put. byte has no branch, so a marked
						// byte field reaches the throw and aborts the whole save.
						if(fieldType.isPrimitive()) {
							if(int.class.equals(fieldType)) {
								outState.putInt(f.getName(), f.getInt(object));
							} else if(long.class.equals(fieldType)) {
								outState.putLong(f.getName(), f.getLong(object));							
							} else if(float.class.equals(fieldType)) {
								outState.putFloat(f.getName(), f.getFloat(object));							
							} else if(double.class.equals(fieldType)) {
								outState.putDouble(f.getName(), f.getDouble(object));							
							} else if(short.class.equals(fieldType)) {
								outState.putShort(f.getName(), f.getShort(object));							
							} else if(char.class.equals(fieldType)) {
								outState.putChar(f.getName(), f.getChar(object));							
							} else if(boolean.class.equals(fieldType)) {
								outState.putBoolean(f.getName(), f.getBoolean(object));							
							} else {
								throw new RuntimeException("unmatched fieldType: " + fieldType);
							}
						} else {
							Object obj = f.get(object);
							// A null reference writes no key, so loading finds nothing under that
							// name.
							if(obj == null) {
								continue;
							}
							
							// The first supertype that matches wins. An ExpandableListView is also
							// an AbsListView and an AdapterView, so it has to be tested before
							// them.
							if(TextView.class.isAssignableFrom(fieldType)) {					
								TextView tv = (TextView)obj;
								// With freezesText on, onSaveInstanceState includes the text
								// itself, so the content survives and not only the selection.
								tv.setFreezesText(true);
								outState.putParcelable(f.getName(), tv.onSaveInstanceState());
							} else if(EditText.class.isAssignableFrom(fieldType)) {
								EditText et =(EditText)obj;
								et.setFreezesText(true);
								outState.putParcelable(f.getName(), et.onSaveInstanceState());						
							} else if(ExpandableListView.class.isAssignableFrom(fieldType)) {
								ExpandableListView elv = (ExpandableListView) obj;
								ExpandableListAdapter ela = elv.getExpandableListAdapter();
								
								Bundle adapterData = new Bundle();
								save2State(ela, adapterData);
								
								// Example: a field mList gives the keys "mList_adapter_data" for
								// the adapter's fields and "mList_state" for the view state, the
								// same suffixes loadFromState reads.
								outState.putParcelable(f.getName() + "_adapter_data", adapterData);
								outState.putParcelable(f.getName() + "_state", elv.onSaveInstanceState());
							} else if(AbsListView.class.isAssignableFrom(fieldType)) {
								// The adapter saved is the one ActivityUtil.getRealAdapter
								// returns. Loading uses the same call, so both sides address the
								// same adapter object.
								ListAdapter adapter = ActivityUtil.getRealAdapter((AbsListView)obj);
								Bundle adapterData = new Bundle();
								save2State(adapter, adapterData);
								
								outState.putBundle(f.getName() + "_adapter_data", adapterData);
								Parcelable state = ((AbsListView)obj).onSaveInstanceState();
								outState.putParcelable(f.getName() + "_state", state);
							} else if(AdapterView.class.isAssignableFrom(fieldType)) {
								AdapterView<?> adapterView = (AdapterView<?>) obj;
								// The selected position goes under the bare field name, and
								// loadFromState later passes it to setSelection.
								outState.putInt(f.getName(), adapterView.getSelectedItemPosition());
								
								Bundle adapterData = new Bundle();
								save2State(adapterView.getAdapter(), adapterData);
								
								outState.putParcelable(f.getName() + "_adapter_data", adapterData);
							} else if(ViewPager.class.isAssignableFrom(fieldType)) {
								ViewPager pager = (ViewPager)obj;
								PagerAdapter adapter = pager.getAdapter();
								Bundle adapterData = new Bundle();
								save2State(adapter, adapterData);
								
								// Pagers use their own "_viewpager_adapter_data" suffix, which
								// loading must match.
								outState.putBundle(f.getName() + "_viewpager_adapter_data", adapterData);
								Parcelable state = pager.onSaveInstanceState();
								outState.putParcelable(f.getName() + "_state", state);
							} else if(Checkable.class.isAssignableFrom(fieldType)) {
								Checkable check = (Checkable)obj;
								outState.putBoolean(f.getName(), check.isChecked());
							} else if(List.class.isAssignableFrom(fieldType)) {
								List<?> items = (List<?>)obj;
								// Only the first element decides the storage kind, and that kind
								// is recorded under name + "_class_name" so loading knows which
								// getter to use. Example: a list of Strings is saved through
								// putSerializable. An empty list, or one whose first item is
								// neither Parcelable nor Serializable, writes no keys.
								if(items.size() > 0) {
									Object item = items.get(0);
									if(item instanceof Parcelable) {
										outState.putString(f.getName() + "_class_name", Parcelable.class.getName());
										// The list is copied into an ArrayList because
										// putParcelableArrayList accepts only that type; elements
										// after the first are not checked.
										ArrayList<Parcelable> list = new ArrayList<Parcelable >((List<Parcelable>)items);
										outState.putParcelableArrayList(f.getName(), list);
									} else if(item instanceof Serializable) {
										outState.putString(f.getName() + "_class_name", Serializable.class.getName());
										ArrayList<Serializable> list = new ArrayList<Serializable >((List<Serializable>)items);
										outState.putSerializable(f.getName(), list);
									}
								}
							} else if(Parcelable.class.isAssignableFrom(fieldType)) {
								outState.putParcelable(f.getName(), (Parcelable)obj);
							} else if(Serializable.class.isAssignableFrom(fieldType)) {
								outState.putSerializable(f.getName(), (Serializable)obj);
							}
						}
					} catch(Exception e) {
						// Reflection and cast failures are rethrown unchecked, so one failing
						// field aborts the whole save.
						throw new RuntimeException(e);
					}
				}
			}
		}
	}
	
	public static void loadFromStateWithoutRI(Object host, Bundle savedInstanceState){

	}
	
	/**
	 * This always requires RestoreInstanceState on the class and Restore on each field. View
	 * fields must already hold their views. Only primitive, List, Parcelable and Serializable
	 * fields are replaced.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void loadFromState(Object host, Bundle savedInstanceState) {
		// Unlike save2State there is no null check here, so host must be non-null.
		Class<?> clazz = host.getClass();
		if(clazz.isAnnotationPresent(RestoreInstanceState.class)) {
			List<Field> fields = getFields(clazz);
			for(Field f : fields) {
				f.setAccessible(true);
				if(f.isAnnotationPresent(Restore.class)) {
					// This is the raw value under the bare name: the primitive, the AdapterView
					// position, the checked flag or the Parcelable/Serializable object, or null
					// when nothing was stored.
					Object value = savedInstanceState.get(f.getName());
					try {
						Object obj = f.get(host);
						Class<?> fieldType = f.getType();
						
						if(fieldType.isPrimitive()) {
							// Bundle values come back boxed and Field.set unboxes them; a missing
							// key leaves the field's current value in place.
							if(value != null) f.set(host, value);
						} else if(TextView.class.isAssignableFrom(fieldType)) {					
							TextView tv = (TextView)obj;
							// Applies the Parcelable saved under the bare name, which includes the
							// frozen text.
							tv.onRestoreInstanceState(savedInstanceState.getParcelable(f.getName()));
						} else if(ExpandableListView.class.isAssignableFrom(fieldType)) {
							ExpandableListView elv = (ExpandableListView)obj;
							BaseExpandableListAdapter ela = (BaseExpandableListAdapter)elv.getExpandableListAdapter();
							if(ela == null) {
								Log.w(TAG, "cannot restore state, adapter of ViewPager is null.");
							}
							
							Bundle adapterData = savedInstanceState.getBundle(f.getName() + "_adapter_data");
							// Order matters: adapter fields first, then notifyDataSetChanged, then
							// the view state. The saved scroll and expansion state then applies to
							// populated data.
							// With no adapter set yet only the view state is restored.
							if(ela != null) {
								loadFromState(ela, adapterData);
								ela.notifyDataSetChanged();
							}
							Parcelable state = savedInstanceState.getParcelable(f.getName() + "_state");
							elv.onRestoreInstanceState(state);
						} else if(AbsListView.class.isAssignableFrom(fieldType)) {
							AbsListView absListView = (AbsListView)obj;
							// The same getRealAdapter call as in save2State, so the fields go back
							// into the adapter they came from.
							BaseAdapter ba = (BaseAdapter) ActivityUtil.getRealAdapter(absListView);
							if(ba == null) {
								Log.w(TAG, "cannot restore state, adapter of ViewPager is null.");
							}

							Bundle adapterData = savedInstanceState.getBundle(f.getName() + "_adapter_data");
							if(ba != null) {
								loadFromState(ba, adapterData);
								ba.notifyDataSetChanged();
							}
							Parcelable state = savedInstanceState.getParcelable(f.getName() + "_state");
							absListView.onRestoreInstanceState(state);
						} else if(AdapterView.class.isAssignableFrom(fieldType)) {
							AdapterView<Adapter> adapterView = (AdapterView<Adapter>) obj;
							Adapter adapter = adapterView.getAdapter();
							if(adapter == null) {
								Log.w(TAG, "cannot restore state, adapter of ViewPager is null.");
							}

							Bundle adapterData = savedInstanceState.getBundle(f.getName() + "_adapter_data");
							if(adapter != null) loadFromState(adapter, adapterData);
							// value is the position stored under the bare name by save2State's
							// AdapterView branch.
							adapterView.setSelection((Integer)value);
						} else if(ViewPager.class.isAssignableFrom(fieldType)) {
							ViewPager pager = (ViewPager)obj;
							PagerAdapter adapter = pager.getAdapter();
							if(adapter == null) {
								Log.w(TAG, "cannot restore state, adapter of ViewPager is null.");
							}

							Bundle adapterData = savedInstanceState.getBundle(f.getName() + "_viewpager_adapter_data");
							if(adapter != null) {
								loadFromState(adapter, adapterData);
								adapter.notifyDataSetChanged();
							}
							Parcelable state = savedInstanceState.getParcelable(f.getName() + "_state");
							pager.onRestoreInstanceState(state);
						} else if(List.class.isAssignableFrom(fieldType)) {
							// The recorded kind picks the matching getter, the reverse of the
							// first-element test in save2State.
							String className = savedInstanceState.getString(f.getName() + "_class_name");
							List<?> list = null;
							if(Parcelable.class.getName().equals(className)) {
								list = savedInstanceState.getParcelableArrayList(f.getName());
							} else if(Serializable.class.getName().equals(className)) {
								list = (List<?>) savedInstanceState.getSerializable(f.getName());
							}
							// If no "_class_name" was saved (the list was null, empty or of
							// another type), the field keeps its value.
							if(className != null) f.set(host, list);
						} else if(Checkable.class.isAssignableFrom(fieldType)) {
							Checkable check = (Checkable)obj;
							// Reapplies the flag stored by the Checkable branch of save2State.
							check.setChecked((Boolean)value);
						} else if(Parcelable.class.isAssignableFrom(fieldType)) {
							// The object was stored as is under the field name, so it can be
							// assigned back directly.
							f.set(host, value);
						} else if(Serializable.class.isAssignableFrom(fieldType)) {
							f.set(host, value);
						}
					} catch(Exception e) {
						throw new RuntimeException(e);
					}
				}
			}
		}
	}
	
	/**
	 * Collects fields from the class up through Object, subclass fields first. Only final fields
	 * are left out, so static fields are included. Example: if B extends A and both declare mData,
	 * both fields share one key, and A's value, written last, is what the Bundle keeps.
	 */
	private static List<Field> getFields(Class<?> clazz) {
		List<Field> fields = new ArrayList<Field>();
		
		do {
			for(Field f : clazz.getDeclaredFields()) {
				// 跳过final字段
				if(!Modifier.isFinal(f.getModifiers())) {
					fields.add(f);
				}
			}
			
			clazz = clazz.getSuperclass();
		} while(clazz != null); // end while
		
		return fields;
	}
	
}
