/*
 * Opens the evrotix.db SQLite file at schema version 100 and builds its three tables: collect,
 * collecttype and programme. SQLiteOpenHelper calls onCreate when the file has no schema yet and
 * onUpgrade when its stored version is lower, so only one of them runs on a given open.
 */
package com.evrotix.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * 数据库访问类。
 */
public class DBHelper extends SQLiteOpenHelper {
	//sqlite数据库名。
	private static final String DATABASE_NAME = "evrotix.db";
	//sqlite版本号。
	private static final int DATABASE_VERSION = 100;
	
	//构造方法。
	public DBHelper(Context context) {
		//参数说明:上下文对象，数据库名字，游标工厂，版本号。
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	
	

	//创建数据库时用户操作实现方法。
	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d("", "..................DBHelper onCreate..............db.getVersion()=" + db.getVersion());
		//创建收藏表........
		String sql = "CREATE TABLE IF NOT EXISTS collect"
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, infoId INTEGER,title varchar,img varchar,descs varchar,"
				+ "createdt varchar, type INTEGER, cid INTEGER)";
		// IF NOT EXISTS lets each CREATE pass without error when the table is already there.
		db.execSQL(sql);
		//创建收藏分类表
		sql = "CREATE TABLE IF NOT EXISTS collecttype"
			  + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, name VARCHAR)";
		db.execSQL(sql);
		//创建服务表
		sql = "CREATE TABLE IF NOT EXISTS programme"
			  + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, pid INTEGER,title varchar," + "descs varchar,createdt Date,pushdt Date,"
			  + " contents varchar,state INTEGER,tipsdate,userid INTEGER,issync INTEGER,newsid INTEGER,type INTEGER)";
		db.execSQL(sql);
	}

	//数据库升级时用户操作实现方法：重建服务表并迁移旧数据。
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Runs for any lower oldVersion, since neither version number is checked. It needs
		// programme to exist with every column the SELECT below names, or the ALTER or INSERT
		// throws. collect and collecttype are left as they are.
		Log.d("", "..................DBHelper onUpgrade..............db.getVersion()=" + db.getVersion());
		String sql = "ALTER  TABLE programme RENAME TO programme_new";
		db.execSQL(sql);
		// Same definition as in onCreate, so the two statements must be kept in step.
		sql = "CREATE TABLE IF NOT EXISTS programme"
			  + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, pid INTEGER,title varchar," + "descs varchar,createdt Date,pushdt Date,"
			  + " contents varchar,state INTEGER,tipsdate,userid INTEGER,issync INTEGER,newsid INTEGER,type INTEGER)";
		db.execSQL(sql);
		// _id is not copied, so migrated rows get new ids. Every row is copied, whatever its descs.
		// userid, issync, newsid and type start at 0, so every migrated row counts as unsynced.
		sql = "INSERT INTO programme (pid,title,contents,descs,createdt,pushdt,state,tipsdate,userid,issync,newsid,type) " +
				"SELECT pid,title,contents,descs,createdt,pushdt,state,tipsdate,0,0,0,0 FROM programme_new";
		db.execSQL(sql);
		// Resets the AUTOINCREMENT counter that SQLite keeps for programme in sqlite_sequence.
		sql = "UPDATE sqlite_sequence SET seq = 0 WHERE name = 'programme'";
		db.execSQL(sql);
		sql = "DROP TABLE programme_new";
		db.execSQL(sql);
	}

}
