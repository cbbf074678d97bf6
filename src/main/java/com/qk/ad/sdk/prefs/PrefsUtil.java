package com.qk.ad.sdk.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PrefsUtil {

	/**
	 * 只在key不存在时写入
	 * 
	 * @param prefName pref name
	 * @param object 只能是String, Long, Integer, Boolean, Float
	 */
	public static void put(Context context, String prefName, String key, Object object) {
		// Write-once: an existing key is never overwritten, even with a value of another type.
		if (!contains(context, prefName, key)) {
			SharedPreferences.Editor editor = context.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit();
			if (object instanceof String) {
				editor.putString(key, (String) object);
			} else if (object instanceof Integer) {
				editor.putInt(key, (Integer) object);
			} else if (object instanceof Boolean) {
				editor.putBoolean(key, (Boolean) object);
			} else if (object instanceof Float) {
				editor.putFloat(key, (Float) object);
			} else if (object instanceof Long) {
				editor.putLong(key, (Long) object);
			} else {
				// Other types are stored as their toString(). A null object throws
				// NullPointerException here.
				editor.putString(key, object.toString());
			}
			EditorApplier.applyEditor(editor);
		}
	}

	/**
	 * 判断是否含有字段
	 */
	public static boolean contains(Context context, String prefName, String key) {
		SharedPreferences sp = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		return sp.contains(key);
	}

	/**
	 * 获取值
	 * 
	 * @param key 关键词
	 * @param object 只能是String, Long, Integer, Boolean, Float默认值
	 * @return 返回值类型与默认值类型一致
	 */
	public static Object get(Context context, String prefName, String key, Object object) {
		SharedPreferences sp = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		// The return type follows the default's type. A null or unsupported default returns null
		// without reading, and a key stored with another type throws ClassCastException.
		if (object instanceof String) {
			return sp.getString(key, (String) object);
		} else if (object instanceof Integer) {
			return sp.getInt(key, (Integer) object);
		} else if (object instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) object);
		} else if (object instanceof Float) {
			return sp.getFloat(key, (Float) object);
		} else if (object instanceof Long) {
			return sp.getLong(key, (Long) object);
		} else {
			return null;
		}
	}

	/**
	 * Wrapper for {@link SharedPreferences.Editor}.
	 * We will call apply method if possible, or we will fall back to commit.
	 */
	private static class EditorApplier {

		// apply preference APIs
		private static final Method applyMethod = findApplyMethod();

		/**
		 * apply() is looked up once. Where it is absent, applyEditor falls back to commit().
		 */
		private static Method findApplyMethod() {
			try {
				return SharedPreferences.Editor.class.getMethod("apply");
			} catch (NoSuchMethodException unused) {
				// fall through
			}
			return null;
		}

		/**
		 * @param editor editor to apply
		 */
		public static void applyEditor(SharedPreferences.Editor editor) {
			try {

				// apply() writes asynchronously. The commit() below writes synchronously and is
				// also used when the reflective call fails.
				if (applyMethod != null) {
					applyMethod.invoke(editor);
					return;
				}
			} catch (IllegalArgumentException e) {
				// fall through
			} catch (IllegalAccessException e) {
				// fall through
			} catch (InvocationTargetException e) {
				// fall through
			}
			editor.commit();
		}
	}
}
