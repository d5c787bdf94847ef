/* Replacement of the support library's object-to-row mapping (the library itself can't be had): fields become columns, "id" becomes "_id". */
package me.joesupper.core.dao.support;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Storer {
	private static final Gson gson = new Gson();

	public static String getStoreAnnotationTableName(Class<?> clazz) {
		return clazz.getSimpleName();
	}

	/** The stored fields: non-static, non-transient, up to Object; a subclass field hides one of the same name. */
	public static List<Field> fields(Class<?> clazz) {
		List<Field> list = new ArrayList<Field>();
		Set<String> names = new HashSet<String>();
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				int m = f.getModifiers();
				if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && !f.isSynthetic() && names.add(f.getName())) {
					f.setAccessible(true);
					list.add(f);
				}
			}
		}
		return list;
	}

	public static String columnName(Field f) {
		return "id".equals(f.getName()) ? "_id" : f.getName();
	}

	public static String columnType(Class<?> t) {
		if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class
				|| t == Short.class || t == byte.class || t == Byte.class || t == boolean.class || t == Boolean.class) {
			return "INTEGER";
		}
		if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
			return "REAL";
		}
		return "TEXT";
	}

	/** CREATE TABLE IF NOT EXISTS, keyed on _id (the id field). */
	public static String createTableSql(Class<?> clazz) {
		List<Field> fs = fields(clazz);
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(getStoreAnnotationTableName(clazz)).append("\" (");
		for (int i = 0; i < fs.size(); i++) {
			String col = columnName(fs.get(i));
			sql.append(i == 0 ? "" : ", ").append('"').append(col).append("\" ").append(columnType(fs.get(i).getType()));
			if ("_id".equals(col)) {
				sql.append(" PRIMARY KEY");
			}
		}
		return sql.append(")").toString();
	}

	public static ContentValues domainObjectToContentValues(Object o) {
		ContentValues cv = new ContentValues();
		try {
			for (Field f : fields(o.getClass())) {
				String col = columnName(f);
				Object v = f.get(o);
				if (v == null) {
					cv.putNull(col);
				} else if (v instanceof String) {
					cv.put(col, (String) v);
				} else if (v instanceof Boolean) {
					cv.put(col, ((Boolean) v) ? 1 : 0);
				} else if (v instanceof Float || v instanceof Double) {
					cv.put(col, ((Number) v).doubleValue());
				} else if (v instanceof Number) {
					cv.put(col, ((Number) v).longValue());
				} else if (v instanceof Enum) {
					cv.put(col, ((Enum<?>) v).name());
				} else {
					cv.put(col, gson.toJson(v));
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		return cv;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static Object dbCursorToDomainObject(Cursor c, Class<?> clazz) {
		try {
			Constructor<?> constructor = clazz.getDeclaredConstructor();
			constructor.setAccessible(true);
			Object o = constructor.newInstance();
			for (Field f : fields(clazz)) {
				int i = c.getColumnIndex(columnName(f));
				if (i < 0 || c.isNull(i)) {
					continue;
				}
				Class<?> t = f.getType();
				if (t == String.class) {
					f.set(o, c.getString(i));
				} else if (t == int.class || t == Integer.class) {
					f.set(o, c.getInt(i));
				} else if (t == long.class || t == Long.class) {
					f.set(o, c.getLong(i));
				} else if (t == short.class || t == Short.class) {
					f.set(o, c.getShort(i));
				} else if (t == byte.class || t == Byte.class) {
					f.set(o, (byte) c.getInt(i));
				} else if (t == boolean.class || t == Boolean.class) {
					f.set(o, c.getInt(i) != 0);
				} else if (t == float.class || t == Float.class) {
					f.set(o, c.getFloat(i));
				} else if (t == double.class || t == Double.class) {
					f.set(o, c.getDouble(i));
				} else if (t.isEnum()) {
					f.set(o, Enum.valueOf((Class<Enum>) t, c.getString(i)));
				} else {
					f.set(o, gson.fromJson(c.getString(i), f.getGenericType()));
				}
			}
			return o;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
