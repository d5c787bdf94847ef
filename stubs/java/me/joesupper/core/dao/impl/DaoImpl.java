/* Replacement of the support library's SQLite access (the library itself can't be had): one database with a table per registered domain class. */
package me.joesupper.core.dao.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import me.joesupper.core.dao.StoreRegistrar;
import me.joesupper.core.dao.domain.DomainObject;
import me.joesupper.core.dao.support.Storer;

public class DaoImpl {
	protected SQLiteDatabase db;
	private final SQLiteOpenHelper helper;

	public DaoImpl(Context context) {
		helper = new SQLiteOpenHelper(context, context.getPackageName() + ".db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}

			@Override
			public void onOpen(SQLiteDatabase db) {
				// Classes registered after the file was made get their table too.
				for (Class<?> clazz : StoreRegistrar.getDomains()) {
					db.execSQL(Storer.createTableSql(clazz));
				}
			}
		};
	}

	public SQLiteDatabase openDatabase() {
		return helper.getWritableDatabase();
	}

	/**
	 * An object without id (0 or null) is inserted and gets the new row id; one with an id replaces
	 * the row with that _id, or is inserted under it.
	 */
	public void save(DomainObject object) {
		db = openDatabase();
		String table = Storer.getStoreAnnotationTableName(object.getClass());
		ContentValues values = Storer.domainObjectToContentValues(object);
		Object id = values.get("_id");
		if (id == null || id instanceof Number && ((Number) id).longValue() == 0) {
			values.remove("_id");
			long rowId = db.insertOrThrow(table, null, values);
			if (id != null) {
				object.setId((int) rowId);
			}
		} else {
			db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		}
	}
}
