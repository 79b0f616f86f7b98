/*
 * Defines the SQLite schema behind DBCache: the database name, three table names, and a version
 * number that SQLiteOpenHelper compares with the one stored in the file. onCreate builds all three
 * tables when the database file is first created. onUpgrade discards them all and rebuilds them,
 * so any version change clears the cached data.
 */
package com.evnotix.selene.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
	public static final String DB_NAME = "qwb";
	public final static String KEYWORD_HISTORY = "keyword_history";
	public static final String SYS_TEMP = "sys_temp";
	public static final String PRODUCTDETAIL_INFO= "productDetail_info";
	/**
	 * Raising V makes the next open run onUpgrade, which drops every table.
	 */
	public final static int V = 3;

	public DatabaseHelper(Context context) {
		super(context, DB_NAME, null, V);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuffer query = new StringBuffer();
		query.append("CREATE TABLE " + SYS_TEMP + "("); //系统临时表
		query.append("id  INTEGER DEFAULT '1' NOT NULL PRIMARY KEY AUTOINCREMENT, ");
		query.append("key Long, ");
		query.append("value TEXT)");
		
		db.execSQL(query.toString());
		
		// The buffer is cleared and reused for each table's statement.
		query.delete(0, query.length());
		query.append("CREATE TABLE " + KEYWORD_HISTORY + "(");
		query.append("id TEXT NOT NULL PRIMARY KEY UNIQUE,");//关键字同时作为主键
		query.append("keyword TEXT NOT NULL ,");
		query.append("timestamp Long)");
		
		db.execSQL(query.toString());
		
		query.delete(0, query.length());
		query.append("CREATE TABLE " + PRODUCTDETAIL_INFO + "(");
		// Product ids come from AUTOINCREMENT when the caller omits them, and
		// DBCache.putProductInfo relies on this primary key when it calls replace.
		query.append("id INTEGER DEFAULT '1' NOT NULL PRIMARY KEY AUTOINCREMENT,");
		query.append("name TEXT  ,");
		query.append("area TEXT,");
		query.append("subhead TEXT,");
		query.append("slogan TEXT,");
		query.append("telephone TEXT,");
		query.append("experienceProjects TEXT,");
		query.append("tips TEXT,");
		query.append("price REAL,");
		query.append("priceStr TEXT,");
		query.append("photos TEXT,");
		query.append("shelfStatus INTEGER,");
		query.append("inventory INTEGER,");
		query.append("categoryId INTEGER,");
		query.append("lon REAL,");
		query.append("lat REAL,");
		query.append("address TEXT,");
		query.append("tradeCount INTEGER,");
		query.append("collectCount INTEGER,");
		// collected holds a boolean written as 1 or 0 and read back as an integer.
		query.append("collected TEXT,");
		query.append("ownerId long,");
		query.append("ownerAvatar TEXT,");
		query.append("timestamp Long)");
		
		db.execSQL(query.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		StringBuilder sb = new StringBuilder();
		sb.append("DROP TABLE IF EXISTS '" + SYS_TEMP +"'");
		db.execSQL(sb.toString());
		sb.delete(0, sb.length());
		sb.append("DROP TABLE IF EXISTS '" + KEYWORD_HISTORY +"'");
		db.execSQL(sb.toString());
		sb.delete(0, sb.length());
		sb.append("DROP TABLE IF EXISTS '" + PRODUCTDETAIL_INFO +"'");
		db.execSQL(sb.toString());
		onCreate(db);
	}
}
