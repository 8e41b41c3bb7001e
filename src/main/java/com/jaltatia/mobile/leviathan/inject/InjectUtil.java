/*
 * Reflection-based injection for Android activities, fragments and adapters: a background scan of
 * the app's dex file caches, per class, the fields and methods that carry the injection
 * annotations. inject(target) later uses that cache, or a full walk of the class hierarchy when
 * the class has no cache entry, to fill the target. For each target it first applies a class-level
 * layout, then for each non-final field sets views, applies resources, looks up managers and
 * builds objects, and finally posts each listener method to the main thread to be bound to views
 * found by id. The two caches and the singleton map are static and shared by every target, and
 * loadInjectData and inject are both synchronized on the class. Most failures during injection are
 * caught and logged instead of being thrown.
 */
package com.jaltatia.mobile.leviathan.inject;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltatia.mobile.leviathan.adapter.BaseItemAdapter;
import com.jaltatia.mobile.leviathan.application.BaseApplication;
import com.jaltatia.mobile.leviathan.fragment.InitFragment;
import com.jaltatia.mobile.leviathan.inject.annotation.Inject;
import com.jaltatia.mobile.leviathan.inject.annotation.InjectLayout;
import com.jaltatia.mobile.leviathan.inject.annotation.InjectListener;
import com.jaltatia.mobile.leviathan.inject.annotation.InjectManager;
import com.jaltatia.mobile.leviathan.inject.annotation.InjectObject;
import com.jaltatia.mobile.leviathan.inject.annotation.InjectResource;
import com.jaltatia.mobile.leviathan.inject.annotation.InjectView;

import dalvik.system.DexFile;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Targets API 11 because it uses android.app.Fragment, android.app.LoaderManager, Animator, and
 * the getLoaderManager and getFragmentManager methods that level introduced.
 */
@TargetApi(11)
public class InjectUtil {
	private static final String TAG = "InjectUtil";

	// 此处存储单例对象，确保任何时候单例只初始化一次
	private static Map<Class<?>, Object> mSingletonObjs = new HashMap<Class<?>, Object>();

	// 字段注入缓存
	private static Map<Class<?>, List<Field>> mFieldCache = new HashMap<Class<?>, List<Field>>();
	// 方法注入缓存
	private static Map<Class<?>, List<Method>> mMethodCache = new HashMap<Class<?>, List<Method>>();

	/**
	 * Bound to the Looper of the thread that calls init. Classes whose static initializer failed
	 * on the scan thread are loaded again on that thread.
	 */
	private static Handler mHandler;

	/**
	 * Same as init(String...) with one empty prefix, so every class name not skipped by the name
	 * filters is cached.
	 */
	public static void init() {
		// 空包名匹配所有类
		init(new String());
	}

	/**
	 * Must be called on a thread that has a Looper, because new Handler() binds to the current
	 * thread's Looper. The scan runs on a new thread and this returns at once, so an inject call
	 * made before the scan reaches a class takes the uncached hierarchy walk.
	 */
	public static void init(String... packageName) {
		// Assigned before the scan thread starts, so initClassByHandler always finds it set.
		mHandler = new Handler();
		new Thread("initialize-inject-thread") {
			@Override
			public void run() {
				initClass(packageName);
			}
		}.start();
	}

	/**
	 * Walks every class name in the app's dex, keeps those that match one of the prefixes, loads
	 * them with the app class loader and hands each one to loadInjectData. A null or empty prefix
	 * array falls back to the app's own package name.
	 */
	private static void initClass(String... packageName) {
		if (packageName == null || packageName.length == 0) {
			// 初始化为当前application
			packageName = new String[] { BaseApplication.getApp()
					.getPackageName() };
		}
		// Opening the APK path as a DexFile exposes its class names. An IOException here ends the
		// whole scan with nothing logged.
		try {
			DexFile df = new DexFile(BaseApplication.getApp()
					.getPackageResourcePath());
			Enumeration<String> es = df.entries();
			while (es.hasMoreElements()) {
				String classPath = es.nextElement();
				// NoClassDefFoundError, raised for a class whose dependencies cannot be resolved,
				// is swallowed for that class only, so one bad entry does not stop the scan.
				try {
					// Names are dotted class names, so with package com.app this skips com.app.R
					// and also any other name that starts with com.app.R, such as
					// com.app.RootActivity.
					String excludePackageName = BaseApplication.getApp().getPackageName()+".R";
					// 跳过内部类和R文件
					if (classPath.contains("$") || classPath.startsWith(excludePackageName)) {
						continue;
					}
					// A class is kept when it starts with any one prefix; for example, prefixes
					// {com.a, com.b} keep com.b.Foo at the second comparison.
					boolean matched = false;
					for (String pn : packageName) {
						if (classPath.startsWith(pn)) {
							matched = true;
							break;
						}
					}
					if (!matched) {
						continue;
					}
					try {
						// loadClass runs the class's static initializer. If that throws, the class
						// is retried on the Handler thread instead of being dropped.
						Class<?> clazz = df.loadClass(classPath, BaseApplication.getApp()
								.getClassLoader());
						if (clazz != null) {
							Log.e("------------->", "load class: "+clazz);
							loadInjectData(clazz);
						}
					} catch (ExceptionInInitializerError error) {
						// 后台线程中初始化失败时，改到Handler线程中加载
						initClassByHandler(classPath);
					}
				} catch (ExceptionInInitializerError error) {
					// 类初始化失败时忽略
				} catch (NoClassDefFoundError error) {
					/*
					 * Ignore class not Def
					 */
				}
			}
		} catch (IOException e) {
			// do nothing
		}
	}

	/**
	 * Loads the class by name on mHandler's thread and caches it there. Class.forName uses
	 * InjectUtil's own class loader, and a class it cannot find is dropped without logging.
	 */
	private static void initClassByHandler(final String className) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					Class<?> clazz = Class.forName(className);
					loadInjectData(clazz);
				} catch (ClassNotFoundException e) {
					// do nothing
				}
			}
		});
	}

	// Synchronized with inject, so inject never reads a cache entry that is being filled.
	private static synchronized void loadInjectData(final Class<?> clazz) {
		// Collects the declared fields of the class and of each superclass up to Object, so
		// private fields of parents are included. Only annotated fields are stored, under the
		// concrete class, and a class with none gets no cache entry at all, so inject walks it
		// again each time.
		List<Field> fields = new ArrayList<Field>();
		Class<?> klass = clazz;
		do {
			fields.addAll(Arrays.asList(klass.getDeclaredFields()));
			klass = klass.getSuperclass();
		} while (klass != null);

		for (Field f : fields) {
			if (isFieldAnnotated(f)) {
				// 添加注册
				if (mFieldCache.get(clazz) == null) {
					mFieldCache.put(clazz, new ArrayList<Field>());
				}
				List<Field> list = mFieldCache.get(clazz);
				list.add(f);
			}
		}

		// Same walk for methods; only @InjectListener methods are cached, matching
		// isMethodAnnotated.
		List<Method> methods = new ArrayList<Method>();
		klass = clazz;
		do {
			methods.addAll(Arrays.asList(klass.getDeclaredMethods()));
			klass = klass.getSuperclass();
		} while (klass != null);
		for (Method m : methods) {
			if (isMethodAnnotated(m)) {
				// 添加注册
				if (mMethodCache.get(clazz) == null) {
					mMethodCache.put(clazz, new ArrayList<Method>());
				}
				List<Method> list = mMethodCache.get(clazz);
				list.add(m);

			}
		}
	}

	private static boolean isMethodAnnotated(final Method method) {
		// 是否含有InjectListener方法
		return method.isAnnotationPresent(InjectListener.class);
	}

	/**
	 * A field is cached when it carries any one of these five annotations. Inject is not in the
	 * list, but every branch that reads Inject also requires InjectResource, which is.
	 */
	private static boolean isFieldAnnotated(final Field field) {
		return field.isAnnotationPresent(InjectListener.class)
				|| field.isAnnotationPresent(InjectManager.class)
				|| field.isAnnotationPresent(InjectObject.class)
				|| field.isAnnotationPresent(InjectResource.class)
				|| field.isAnnotationPresent(InjectView.class);
	}

	/**
	 * A null target throws NullPointerException at getClass. The cache is keyed on the runtime
	 * class, so a subclass that was never scanned is walked in full even if its parent was cached.
	 */
	public static synchronized void inject(final Object target) {
		// target可以为Activity/Fragment/DialogFragment/外部类以及Adapter
		final Class<?> clazz = target.getClass();

		// 注入布局,布局注解写在类上
		injectLayout(clazz, target);
		// field注入
		List<Field> fields = new ArrayList<Field>();
		// A cached list holds only annotated fields, while the fallback holds every field in the
		// hierarchy. Both give the same result, because each inject* step checks its own
		// annotation.
		if (mFieldCache.containsKey(clazz)) {
			// 如果是注册的类，直接整体获取
			fields.addAll(mFieldCache.get(clazz));
		} else {
			Class<?> klass = clazz;
			do {
				fields.addAll(Arrays.asList(klass.getDeclaredFields()));
				klass = klass.getSuperclass();
			} while (klass != null);
		}
		// final字段不注入
		for (Field field : fields) {
			// Order matters: injectView stores the view in the field before injectResource reads
			// that same field to set text and backgrounds on it. setAccessible lets private fields
			// be written.
			if (!Modifier.isFinal(field.getModifiers())) {
				field.setAccessible(true);
				injectView(field, target);
				injectResource(field, target);
				injectObject(field, target);
			}
		}

		// Method注入
		List<Method> methods = new ArrayList<Method>();
		// Methods follow the same choice between cache and walk as fields; injectListeners ignores
		// walked methods that have no InjectListener.
		if (mMethodCache.containsKey(clazz)) {
			methods.addAll(mMethodCache.get(clazz));
		} else {
			Class<?> klass = clazz;
			do {
				methods.addAll(Arrays.asList(klass.getDeclaredMethods()));
				klass = klass.getSuperclass();
			} while (klass != null);
		}

		// 主线程Handler
		Handler handler = new Handler(BaseApplication.getApp().getMainLooper());
		// Each method is bound in its own posted message, so binding always happens later on the
		// main thread, never inside inject itself. The view lookups see the view tree as it is
		// when the message runs.
		for (Method method : methods) {
			method.setAccessible(true);
			// 需要确保监听在主线程中注入
			handler.post(new Runnable() {

				public void run() {
					injectListeners(method, target);
				}
			});
		}
	}

	/**
	 * Reads InjectLayout from the given class. An Activity gets setContentView at once; an
	 * InitFragment or a BaseItemAdapter only has the id written into a field it declares or
	 * inherits, and other target types are left alone.
	 */
	public static void injectLayout(Class<?> clazz, Object target) {
		InjectLayout il = clazz.getAnnotation(InjectLayout.class);
		if (il != null) {
			if (target instanceof Activity) {
				((Activity) target).setContentView(il.id());
			} else if (target instanceof InitFragment) {
				// Looks for mResId on the class and then on each superclass, stopping at the first
				// one that declares it. If none does, the IllegalStateException thrown below is
				// caught by the last catch and only logged.
				try {
					Field field = null;
					Class<?> klass = clazz;
					do {
						try {
							field = klass.getDeclaredField("mResId");
						} catch (NoSuchFieldException e) {
							// 当前类中没有则向父类查找
						}
						if (field != null) {
							break;
						}
						klass = klass.getSuperclass();
					} while (klass != null);

					if (field == null) {
						throw new IllegalStateException(
								"can not find resource: mResId, buggy");
					}
					field.setAccessible(true);
					// setInt needs mResId to be a primitive field that can hold an int; otherwise
					// the IllegalArgumentException is caught and logged.
					field.setInt(target, il.id());
				} catch (IllegalArgumentException e) {
					Log.e(BaseApplication.TAG,
							"inject layout failed for fragment.", e);
				} catch (IllegalAccessException e) {
					Log.e(BaseApplication.TAG,
							"inject layout failed for fragment.", e);
				} catch (Exception e) {
					Log.e(BaseApplication.TAG,
							"inject layout failed for fragment.", e);
				}
			} else if (target instanceof BaseItemAdapter) {
				try {
					Field field = null;
					Class<?> klass = clazz;
					do {
						try {
							field = klass.getDeclaredField("mViewTypeArr");
						} catch (NoSuchFieldException e) {
							// 当前类中没有则向父类查找
						}
						if (field != null) {
							break;
						}
						klass = klass.getSuperclass();
					} while (klass != null);

					if (field == null) {
						throw new IllegalStateException(
								"can not find SparseIntArray: mViewTypeArr, buggy");
					}
					field.setAccessible(true);
					// mViewTypeArr must already hold an array, or put throws and the exception is
					// logged. With @InjectLayout(id = X), view type 0 then maps to X.
					SparseIntArray viewTypeArr = (SparseIntArray) field
							.get(target);
					// 因为Adapter只有一个类型，而第一个viewType=0
					viewTypeArr.put(0, il.id());
				} catch (IllegalArgumentException e) {
					Log.e(BaseApplication.TAG,
							"inject layout failed for adapter.", e);
				} catch (IllegalAccessException e) {
					Log.e(BaseApplication.TAG,
							"inject layout failed for adapter.", e);
				} catch (Exception e) {
					Log.e(BaseApplication.TAG,
							"inject layout failed for adapter.", e);
				}
			}
		}
	}

	/**
	 * Finds the view under the target's root (the decor view for an Activity, getView() for either
	 * Fragment kind) and stores it in the field. For any other target, rootView stays null, the
	 * lookup throws and is logged, and the listener steps below still run on the field's current
	 * value.
	 */
	private static void injectView(final Field field, final Object target) {
		if (field.isAnnotationPresent(InjectView.class)) {
			final InjectView iv = field.getAnnotation(InjectView.class);
			View rootView = null;
			if (target instanceof Activity) {
				rootView = ((Activity) target).getWindow().getDecorView();
			} else if (target instanceof Fragment) {
				rootView = ((Fragment) target).getView();
			} else if (target instanceof android.app.Fragment) {
				rootView = ((android.app.Fragment) target).getView();
			}
			try {
				field.set(target, rootView.findViewById(iv.id()));
			} catch (Exception e) {
				Log.e(BaseApplication.TAG, "inject view failed.", e);
			}
			// AbsListView is tested first because it is also a View. A list field gets an item
			// click handler or, only when that attribute is empty, an item long click handler, and
			// never the plain click attributes.
			if (AbsListView.class.isAssignableFrom(field.getType())) {
				if (!TextUtils.isEmpty(iv.onItemClickListener())) {
					try {
						// getMethod finds only public methods, declared or inherited, with exactly
						// the parameters (AdapterView, View, int, long). A missing method throws
						// NoSuchMethodException, which the catch below logs.
						final Method method = target
								.getClass()
								.getMethod(
										iv.onItemClickListener(),
										AdapterView.class,
										View.class,
										int.class,
										long.class);
						if (method == null) {
							Log.e(BaseApplication.TAG,
									"inject onItemClick failed. cannot find onClickListener.");
						} else {
							// Reads the field back, so the view stored just above is the one
							// wired. If findViewById returned null, the setter throws and the
							// exception is logged.
							AbsListView alv = ((AbsListView) field.get(target));
							alv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(
										AdapterView<?> parent,
										View view,
										int position,
										long id) {
									try {
										method.invoke(target, parent, view,
												position, id);
									} catch (Exception e) {
										Log.e(BaseApplication.TAG,
												"call onItemClickListener failed.",
												e);
									}
								}
							});
						}
					} catch (Exception e) {
						Log.e(BaseApplication.TAG,
								"inject onItemClickListener failed.", e);
					}
				} else if (!TextUtils.isEmpty(iv.onItemLongClickListener())) {
					try {
						final Method method = target
								.getClass()
								.getMethod(
										iv.onItemLongClickListener(),
										AdapterView.class,
										View.class,
										int.class,
										long.class);
						if (method == null) {
							Log.e(BaseApplication.TAG,
									"inject onItemLongClick failed. cannot find onClickListener.");
						} else {
							AbsListView alv = ((AbsListView) field.get(target));
							alv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

								@Override
								public boolean onItemLongClick(
										AdapterView<?> parent,
										View view,
										int position,
										long id) {
									try {
										// A null result makes the Boolean unboxing throw inside
										// the try, so it is logged and false is returned, leaving
										// the long press unconsumed.
										return (Boolean) method.invoke(target,
												parent, view, position, id);
									} catch (Exception e) {
										Log.e(BaseApplication.TAG,
												"call onItemLongClickListener failed.",
												e);
									}
									return false;
								}
							});
						}
					} catch (Exception e) {
						Log.e(BaseApplication.TAG,
								"inject onItemLongClickListener failed.", e);
					}
				}
			} else if (View.class.isAssignableFrom(field.getType())) {
				// For plain views, a click handler takes precedence over a long click handler, and
				// each needs a public method that takes one View.
				if (!TextUtils.isEmpty(iv.onClickListener())) {
					try {
						final Method method = target
								.getClass()
								.getMethod(
										iv.onClickListener(),
										View.class);
						if (method == null) {
							Log.e(BaseApplication.TAG,
									"inject onClick failed. cannot find onClickListener.");
						} else {
							View view = ((View) field.get(target));
							view.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									try {
										method.invoke(target, v);
									} catch (IllegalArgumentException e) {
										Log.e(BaseApplication.TAG,
												"call onClickListener failed. arguments mismatched.",
												e);
									} catch (IllegalAccessException e) {
										Log.e(BaseApplication.TAG,
												"call onClickListener failed.",
												e);
									} catch (InvocationTargetException e) {
										Log.e(BaseApplication.TAG,
												"call onClickListener failed.",
												e);
									}
								}
							});
						}
					} catch (Exception e) {
						Log.e(BaseApplication.TAG,
								"inject onClickListener failed.", e);
					}
				} else if (!TextUtils.isEmpty(iv.onLongClickListener())) {
					try {
						final Method method = target
								.getClass()
								.getMethod(iv.onLongClickListener(), View.class);
						// The return-type test passes only for primitive boolean:
						// Boolean.class.isAssignableFrom(boolean.class) is false, so a method
						// declared to return Boolean is rejected here and logged.
						if (method == null) {
							Log.e(BaseApplication.TAG,
									"inject onLongClick failed. cannot find onLongClickListener.");
						} else if (!method.getReturnType().isAssignableFrom(
								boolean.class)) {
							Log.e(BaseApplication.TAG,
									"onLongClickListener must return boolean.");
						} else {
							View view = ((View) field.get(target));
							view.setOnLongClickListener(new View.OnLongClickListener() {

								@Override
								public boolean onLongClick(View v) {
									try {
										return (Boolean) method.invoke(target,
												v);
									} catch (IllegalArgumentException e) {
										Log.e(BaseApplication.TAG,
												"call onLongClickListener failed. arguments mismatched.",
												e);
									} catch (IllegalAccessException e) {
										Log.e(BaseApplication.TAG,
												"call onLongClickListener failed.",
												e);
									} catch (InvocationTargetException e) {
										Log.e(BaseApplication.TAG,
												"call onLongClickListener failed.",
												e);
									}
									return false;
								}
							});
						}
					} catch (Exception e) {
						Log.e(BaseApplication.TAG,
								"inject onLongClickListener failed.", e);
					}
				}
			}

		}
	}

	/**
	 * Each attribute is applied only when its value is above -1. Later setters of the same kind
	 * override earlier ones, so textColorStateList replaces textColorRes, and backgroundColorRes
	 * replaces backgroundRes, when both are given.
	 */
	private static void injectResource(final Field field, final Object target) {
		if (field.isAnnotationPresent(InjectResource.class)) {
			final InjectResource ir = field.getAnnotation(InjectResource.class);
			if (TextView.class.isAssignableFrom(field.getType())) {
				try {
					TextView tv = (TextView) field.get(target);
					if (ir.textRes() > -1) {
						tv.setText(ir.textRes());
					}
					if (ir.textColorRes() > -1) {
						tv.setTextColor(tv.getResources().getColor(ir.textColorRes()));
					}
					if (ir.textColorStateList() > -1) {
						tv.setTextColor(tv.getResources().getColorStateList(ir.textColorStateList()));
					}
					if (ir.backgroundRes() > -1) {
						tv.setBackgroundResource(ir.backgroundRes());
					}
					if (ir.backgroundColorRes() > -1) {
						tv.setBackgroundColor(tv.getResources().getColor(ir.backgroundColorRes()));
					}
				} catch (Exception e) {
					Log.e(BaseApplication.TAG,
							"inject resource to TextView failed.", e);
				}
			} else if (ImageView.class.isAssignableFrom(field.getType())) {
				try {
					ImageView iv = (ImageView) field.get(target);
					if (ir.srcRes() > -1) {
						iv.setImageResource(ir.srcRes());
					}
					if (ir.backgroundRes() > -1) {
						iv.setBackgroundResource(ir.backgroundRes());
					}
					if (ir.backgroundColorRes() > -1) {
						iv.setBackgroundColor(iv.getResources().getColor(ir.backgroundColorRes()));
					}
				} catch (Exception e) {
					Log.e(BaseApplication.TAG,
							"inject resource to ImageView failed.", e);
				}
			}
			// isAssignableFrom is tested in the field-type direction, so a field declared as
			// String, CharSequence or Object takes this branch. Only a target that is itself a
			// Context, such as an Activity, gets a value, read from Inject.res rather than from
			// InjectResource.
			if (field.getType().isAssignableFrom(String.class)) {
				Inject inj = field.getAnnotation(Inject.class);
				// 只有Context能够注入资源
				if (target instanceof Context) {
					if (inj.res() > -1) {
						try {
							field.set(target,
									((Context) target).getString(inj.res()));
						} catch (Exception e) {
							Log.e(BaseApplication.TAG,
									"inject resource to String failed.", e);
						}
					}
				}
			} else if (field.getType().isAssignableFrom(Drawable.class)) {
				Inject inj = field.getAnnotation(Inject.class);
				// 只有Context能够注入资源
				if (target instanceof Context) {
					if (inj.res() > -1) {
						try {
							field.set(
									target,
									((Context) target).getResources()
											.getDrawable(inj.res()));
						} catch (Exception e) {
							Log.e(BaseApplication.TAG,
									"inject resource to Drawable failed.", e);
						}
					}
				}
			} else if (field.getType().isAssignableFrom(Animation.class)) {
				Inject inj = field.getAnnotation(Inject.class);
				// 只有Context能够注入资源
				if (target instanceof Context) {
					if (inj.res() > -1) {
						try {
							field.set(target, AnimationUtils.loadAnimation(
									(Context) target, inj.res()));
						} catch (Exception e) {
							Log.e(BaseApplication.TAG,
									"inject resource to Animation failed.", e);
						}
					}
				}
			}
			// Animator类型不处理
			else if (!field.getType().isAssignableFrom(Animator.class)) {
				// Every other type, including the view fields handled above, is passed to
				// injectManager, which acts only when Inject is also present and the type matches
				// a manager. Animator fields are never passed.
				injectManager(field, target);
			}
		}
	}

	/**
	 * Chooses the manager by the field's declared type, taking support managers from support
	 * FragmentActivity or Fragment and framework managers from framework Activity or Fragment. A
	 * target from the other family leaves the field untouched.
	 */
	private static void injectManager(Field field, Object target) {
		if (field.isAnnotationPresent(Inject.class)) {
			Class<?> type = field.getType();
			if (type.isAssignableFrom(LoaderManager.class)) {
				try {
					if (target instanceof FragmentActivity) {
						field.set(target, ((FragmentActivity) target)
								.getSupportLoaderManager());
					} else if (target instanceof Fragment) {
						field.set(target,
								((Fragment) target).getLoaderManager());
					}
				} catch (Exception e) {
					Log.e(BaseApplication.TAG,
							"inject resource to v4 LoaderManager failed.",
							e);
				}
			} else if (type.isAssignableFrom(android.app.LoaderManager.class)) {
				try {
					if (target instanceof Activity) {
						field.set(target, ((Activity) target)
								.getLoaderManager());
					} else if (target instanceof android.app.Fragment) {
						field.set(target,
								((android.app.Fragment) target)
										.getLoaderManager());
					}
				} catch (Exception e) {
					Log.e(BaseApplication.TAG,
							"inject resource to LoaderManager failed.", e);
				}
			} else if (type.isAssignableFrom(FragmentManager.class)) {
				try {
					if (target instanceof FragmentActivity) {
						field.set(target, ((FragmentActivity) target)
								.getSupportFragmentManager());
					} else if (target instanceof Fragment) {
						field.set(target,
								((Fragment) target).getFragmentManager());
					}
				} catch (Exception e) {
					Log.e(BaseApplication.TAG,
							"inject resource to v4 FragmentManager failed.",
							e);
				}
			} else if (type.isAssignableFrom(android.app.FragmentManager.class)) {
				try {
					if (target instanceof Activity) {
						field.set(target, ((Activity) target)
								.getFragmentManager());
					} else if (target instanceof android.app.Fragment) {
						field.set(target, ((android.app.Fragment) target)
								.getFragmentManager());
					}
				} catch (Exception e) {
					Log.e(BaseApplication.TAG,
							"inject resource to FragmentManager failed.", e);
				}
			}
		}
	}

	/**
	 * Resolves the root view the same way injectView does and binds the method to each id in
	 * ids(). It returns at the first id not found, so ids {a, b, c} with b missing bind only a.
	 */
	public static void injectListeners(final Method method, final Object target) {
		InjectListener il = method.getAnnotation(InjectListener.class);
		if (il != null) {
			View root = null;
			if (target instanceof Activity) {
				root = ((Activity) target).getWindow().getDecorView();
			} else if (target instanceof Fragment) {
				root = ((Fragment) target).getView();
			} else if (target instanceof android.app.Fragment) {
				root = ((android.app.Fragment) target).getView();
			} else {
				Log.e(BaseApplication.TAG,
						"inject listener failed. can not find view.");
				return;
			}
			// 支持多控件注入，减少代码量
			int[] viewIds = il.ids();
			for (int viewId : viewIds) {
				View targetView = root.findViewById(viewId);
				if (targetView == null) {
					Log.e(BaseApplication.TAG, String.format(
							"inject listener failed. can not find view by id(%d)", viewId));
					return;
				}
				injectListenerExternal(il, targetView, method, target);
			}
		}
	}

	private static void injectObject(final Field field, final Object target) {
		final Class<?> type = field.getType();
		final InjectObject io = field.getAnnotation(InjectObject.class);
		if (io != null) {
			// 基础类型不处理
			if (type.isPrimitive()) {
				return;
			}
			// 单例的处理
			if (io.isSingleton()) {
				// Singletons are keyed by the field's declared type, not by factory, so two
				// singleton fields of type Foo in different classes share whichever instance was
				// stored first, even when they name different factories.
				Object result = mSingletonObjs.get(type);
				if (result != null) {
					try {
						field.set(target, result);
					} catch (Exception e) {
						Log.e(BaseApplication.TAG, "inject object failed.", e);
					}
					return;
				}
			}
			// 自定义的Factory有静态指定工厂方法，则调用静态指定方法生成，否则调用Factory的无参构造
			if (io.factory() != Void.class) {
				// 查找是否有指定的工厂生成方法
				Class<?> klass = io.factory();
				List<Method> methods = new ArrayList<Method>();
				// Collects the methods of the factory class and its superclasses. The search stops
				// at the first static @InjectObject method it meets; if that method has
				// parameters, no factory method is chosen and the constructor path below is taken.
				do {
					Collections.addAll(methods, klass.getDeclaredMethods());
					klass = klass.getSuperclass();
				} while (klass != null);
				// 优先调用工厂方法生成，只取第一个带InjectObject的静态方法
				Method factoryMethod = null;
				for (Method method : methods) {
					if (method.isAnnotationPresent(InjectObject.class)) {
						if (Modifier.isStatic(method.getModifiers())) {
							if (method.getParameterTypes().length == 0) {
								factoryMethod = method;
							} else {
								Log.e(BaseApplication.TAG,
										"the method related to @InjectObject must not contains parameter.");
							}
							break;
						}
					}
				}
				if (factoryMethod != null) {
					try {
						// 调用静态工厂方法生成
						Object result = factoryMethod.invoke(null);
						if (io.isSingleton()) {
							mSingletonObjs.put(type, result);
						}
						field.set(target, result);
						return;
					} catch (Exception e) {
						Log.e(BaseApplication.TAG, "inject object failed.", e);
					}
				}

				// 否则，如果是正常的类则采用正常初始化的方法
				try {
					// Without a usable factory method, the factory class itself is instantiated
					// and stored in the field, so the factory must be assignable to the field type
					// or field.set fails and the failure is logged.
					Constructor<?> constructor = io.factory()
							.getDeclaredConstructor();
					Object result = constructor.newInstance();
					if (io.isSingleton()) {
						mSingletonObjs.put(type, result);
					}
					field.set(target, result);
				} catch (Exception e) {
					Log.e(BaseApplication.TAG, "inject object failed.", e);
				}
			}
			// 否则调用字段类型的无参构造生成
			else {
				try {
					// getDeclaredConstructor() requires a no-argument constructor. Interfaces,
					// abstract types and types without one fail and are logged, leaving the field
					// as it was.
					Constructor<?> constructor = field.getType()
							.getDeclaredConstructor();
					Object result = constructor.newInstance();
					if (io.isSingleton()) {
						mSingletonObjs.put(type, result);
					}
					field.set(target, result);
				} catch (Exception e) {
					Log.e(BaseApplication.TAG, "inject object failed.", e);
				}
			}
		}
	}

	/**
	 * Click and long click are exclusive, and click wins. The ExpandableListView and AbsListView
	 * groups are also exclusive; ExpandableListView is tested first because it is an AbsListView,
	 * so an expandable list never gets item listeners here. A mismatch in the method's parameters
	 * is logged when the event fires, not at bind time.
	 */
	private static void injectListenerExternal(InjectListener il,
			View targetView, final Method method, final Object target) {
		if (il.isClick()) {
			targetView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						method.invoke(target, v);
					} catch (IllegalArgumentException e) {
						Log.e(BaseApplication.TAG,
								"call onClickListener failed. arguments mismatched.",
								e);
					} catch (IllegalAccessException e) {
						Log.e(BaseApplication.TAG,
								"call onClickListener failed.", e);
					} catch (InvocationTargetException e) {
						Log.e(BaseApplication.TAG,
								"call onClickListener failed.", e);
					}
				}
			});
		} else if (il.isLongClick()) {
			targetView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					// Checked on each event, not at bind time. Only primitive boolean passes;
					// otherwise false is returned, so the long click is not consumed.
					if (!method.getReturnType().isAssignableFrom(boolean.class)) {
						Log.e(BaseApplication.TAG,
								"onLongClickListener must return boolean.");
					} else {
						try {
							return (Boolean) method.invoke(target, v);
						} catch (IllegalArgumentException e) {
							Log.e(BaseApplication.TAG,
									"call onLongClickListener failed. arguments mismatched.",
									e);
						} catch (IllegalAccessException e) {
							Log.e(BaseApplication.TAG,
									"call onLongClickListener failed.", e);
						} catch (InvocationTargetException e) {
							Log.e(BaseApplication.TAG,
									"call onLongClickListener failed.", e);
						}
					}
					return false;
				}
			});
		}

		if (targetView instanceof ExpandableListView) {
			if (il.isGroupClick()) {
				((ExpandableListView) targetView)
						.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

							@Override
							public boolean onGroupClick(
									ExpandableListView parent, View v,
									int groupPosition, long id) {
								// Returning false leaves the click unhandled, so the list performs
								// its default expand or collapse.
								if (!method.getReturnType().isAssignableFrom(
										boolean.class)) {
									Log.e(BaseApplication.TAG,
											"onGroupClickListener must return boolean.");
								} else {
									try {
										return (Boolean) method.invoke(target,
												parent, v, groupPosition, id);
									} catch (IllegalArgumentException e) {
										Log.e(BaseApplication.TAG,
												"call onGroupClickListener failed. arguments mismatched.",
												e);
									} catch (IllegalAccessException e) {
										Log.e(BaseApplication.TAG,
												"call onGroupClickListener failed.",
												e);
									} catch (InvocationTargetException e) {
										Log.e(BaseApplication.TAG,
												"call onGroupClickListener failed.",
												e);
									}
								}
								return false;
							}
						});
			}
			// Child-click methods receive five arguments (parent, view, groupPosition,
			// childPosition, id) and must return primitive boolean.
			if (il.isChildClick()) {
				((ExpandableListView) targetView)
						.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
							@Override
							public boolean onChildClick(
									ExpandableListView parent, View v,
									int groupPosition, int childPosition,
									long id) {
								if (!method.getReturnType().isAssignableFrom(
										boolean.class)) {
									Log.e(BaseApplication.TAG,
											"onChildClickListener must return boolean.");
								} else {
									try {

										return (Boolean) method.invoke(target,
												parent, v, groupPosition,
												childPosition, id);
									} catch (IllegalArgumentException e) {
										Log.e(BaseApplication.TAG,
												"call onChildClickListener failed. arguments mismatched.",
												e);
									} catch (IllegalAccessException e) {
										Log.e(BaseApplication.TAG,
												"call onChildClickListener failed.",
												e);
									} catch (InvocationTargetException e) {
										Log.e(BaseApplication.TAG,
												"call onChildClickListener failed.",
												e);
									}
								}
								return false;
							}
						});
			}
			if (il.isGroupCollapse()) {
				((ExpandableListView) targetView)
						.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

							@Override
							public void onGroupCollapse(int groupPosition) {
								try {
									// The method receives only the group position, so it needs a
									// single int or Integer parameter.
									method.invoke(target, groupPosition);
								} catch (IllegalArgumentException e) {
									Log.e(BaseApplication.TAG,
											"call onGroupCollapseListener failed. arguments mismatched.",
											e);
								} catch (IllegalAccessException e) {
									Log.e(BaseApplication.TAG,
											"call onGroupCollapseListener failed.",
											e);
								} catch (InvocationTargetException e) {
									Log.e(BaseApplication.TAG,
											"call onGroupCollapseListener failed.",
											e);
								}
							}
						});
			}
			// Each flag is tested on its own, so one method can serve both collapse and expand
			// when both flags are set.
			if (il.isGroupExpand()) {
				((ExpandableListView) targetView)
						.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

							@Override
							public void onGroupExpand(int groupPosition) {
								try {
									method.invoke(target, groupPosition);
								} catch (IllegalArgumentException e) {
									Log.e(BaseApplication.TAG,
											"call onGroupExpandListener failed. arguments mismatched.",
											e);
								} catch (IllegalAccessException e) {
									Log.e(BaseApplication.TAG,
											"call onGroupExpandListener failed.",
											e);
								} catch (InvocationTargetException e) {
									Log.e(BaseApplication.TAG,
											"call onGroupExpandListener failed.",
											e);
								}
							}
						});
			}
		} else if (targetView instanceof AbsListView) {
			// The method needs parameters (AdapterView, View, int, long) or compatible types, and
			// its return value is ignored.
			if (il.isItemClick()) {
				((AbsListView) targetView)
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								try {
									method.invoke(target, parent, view,
											position, id);
								} catch (IllegalArgumentException e) {
									Log.e(BaseApplication.TAG,
											"call onItemClickListener failed. arguments mismatched.",
											e);
								} catch (IllegalAccessException e) {
									Log.e(BaseApplication.TAG,
											"call onItemClickListener failed.",
											e);
								} catch (InvocationTargetException e) {
									Log.e(BaseApplication.TAG,
											"call onItemClickListener failed.",
											e);
								}
							}
						});
			}
			// Unlike item click, the return type is checked on each event. Only primitive boolean
			// passes, and a true result consumes the long press.
			if (il.isItemLongClick()) {
				((AbsListView) targetView)
						.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

							@Override
							public boolean onItemLongClick(
									AdapterView<?> parent, View view,
									int position, long id) {
								if (!method.getReturnType().isAssignableFrom(
										boolean.class)) {
									Log.e(BaseApplication.TAG,
											"onItemLongClickListener must return boolean.");
								} else {
									try {
										return (Boolean) method.invoke(target,
												parent, view, position, id);
									} catch (IllegalArgumentException e) {
										Log.e(BaseApplication.TAG,
												"call onItemLongClickListener failed. arguments mismatched.",
												e);
									} catch (IllegalAccessException e) {
										Log.e(BaseApplication.TAG,
												"call onItemLongClickListener failed.",
												e);
									} catch (InvocationTargetException e) {
										Log.e(BaseApplication.TAG,
												"call onItemLongClickListener failed.",
												e);
									}
								}
								return false;
							}
						});
			}
		}
	}
}
