/*
 * Keeps a single DAO for the app and reads and writes two stored record types, Cache and
 * AccountInfo. getInstance creates the DAO on its first call from the application context and
 * returns that same object afterwards. storeCache calls findCache first and then passes either the
 * loaded record or a new one to the inherited save. Both finders build a parameterised select and
 * map only the first matching row to a domain object.
 */
package com.talnetra.renrenxinli.dao;

import android.content.Context;
import android.database.Cursor;

import com.talnetra.renrenxinli.Application;
import com.talnetra.renrenxinli.domain.AccountInfo;
import com.talnetra.renrenxinli.domain.Cache;

import me.joesupper.core.dao.impl.DaoImpl;
import me.joesupper.core.dao.support.Storer;

public class DbDao extends DaoImpl {
	public DbDao(Context context) {
		super(context);
	}
	
	private static DbDao dao=null;
	
	/**
	 * The instance is created on the first call only, so any later caller gets the same DAO.
	 */
	public static DbDao getInstance() {
		if(null==dao){
			dao=new DbDao(Application.getContext());
		}
		return dao;
	}

	/**
	 * If a row with this key exists, the loaded object gets the new content; otherwise a new Cache
	 * with only key and content set is passed to save.
	 */
	public void storeCache(String key, String content) {
		Cache cache=findCache(key);
		if(null==cache){
			cache=new Cache();
			cache.setKey(key);
		}
		cache.setContent(content);
		save(cache);
	}
	
	public Cache findCache(String key) {
		Cache cache=null;
		// The key goes in as a bound argument, not joined into the SQL text.
		StringBuilder sql=new StringBuilder();
		
		sql.append("select * from ");
		sql.append(Storer.getStoreAnnotationTableName(Cache.class)).append(" where ").append("key").append(" =?");
		
		Cursor c = null;
		try {
			db = openDatabase();
			c = db.rawQuery(sql.toString(), new String[] {key});
			if(c.getCount() > 0) {
				if(c.moveToFirst()) {
					cache=(Cache) Storer.dbCursorToDomainObject(c, Cache.class);
						
				}
			}
		} finally {
			// The cursor is closed even when mapping the row throws.
			if(null!=c) {
				c.close();
			}
		}
		
		return cache;
	}
	
	public AccountInfo findAccountInfo(String uid) {
		AccountInfo accountInfo=null;
		StringBuilder sql=new StringBuilder();
		
		sql.append("select * from ");
		// The uid is matched against the "_id" column, and null is returned when there is no row.
		sql.append(Storer.getStoreAnnotationTableName(AccountInfo.class)).append(" where ").append("_id").append(" =?");
		
		Cursor c = null;
		try {
			db = openDatabase();
			c = db.rawQuery(sql.toString(), new String[] {uid});
			if(c.getCount() > 0) {
				if(c.moveToFirst()) {
					accountInfo=(AccountInfo) Storer.dbCursorToDomainObject(c, AccountInfo.class);
						
				}
			}
		} finally {
			if(null!=c) {
				c.close();
			}
		}
		
		return accountInfo;
	}

}
