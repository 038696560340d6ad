/*
 * Wraps one writable SQLite connection, opened through DBHelper in the constructor, for the
 * collect, collecttype and programme tables. Each query method returns an open Cursor with a fixed
 * column order. The matching list method walks that Cursor, copies every row into a HashMap by
 * column position and then closes it. Writes bind their values as arguments. Most inserts and
 * updates run inside a transaction that endTransaction rolls back unless setTransactionSuccessful
 * was reached. Every method uses the same db field, so none can be called after closeDB.
 */
package com.evrotix.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evrotix.util.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地sqlite 数据库操作类。
 */
public class DBManager {

	private DBHelper helper;

	private SQLiteDatabase db;
	
	
	//构造方法,新建数据库。
	public DBManager(Context context) {
		// getWritableDatabase may run DBHelper.onCreate or onUpgrade first, so building a
		// DBManager can create or migrate tables.
		helper = new DBHelper(context);
		//因为getWritableDatabase内部调用了mContext.openOrCreateDatabase(mName, 0, mFactory);
		//所以要确保context已初始化,我们可以把实例化DBManager的步骤放在Activity的onCreate里
		db = helper.getWritableDatabase();
	}
	
	/** 
	 * 添加收藏项。
	 * @param collect 收藏对象。
	 */
	public void addCollect(Collect collect) {
		// _id is left out of the insert so AUTOINCREMENT assigns it. A failing insert throws
		// before setTransactionSuccessful, and endTransaction then rolls it back.
		db.beginTransaction(); 
		try {
			db.execSQL("INSERT INTO collect (infoid,title,img,descs,createdt,type,cid)VALUES(?, ?, ?, ?,?,?,?)", new Object[]
					   {collect.infoId, collect.title, collect.img,collect.descs,
					    collect.createdt,collect.type,collect.cid});  		
			db.setTransactionSuccessful();
		} finally {   
			db.endTransaction();  
		}   
	}
	
	/**
	 * 添加字段。
	 */
	public void addCOLUMN() {
		db.beginTransaction(); 
		try {
			// SQLite rejects ADD for a column that already exists, and tables built by DBHelper
			// already have userid. On such tables this throws, and the transaction rolls back.
			db.execSQL("ALTER  TABLE programme add userid INTEGER", new Object[]
					   {});  		
			db.setTransactionSuccessful();
		} finally {   
			db.endTransaction();  
		}   
	}
	
	/**
	 * 添加收藏分类
	 * @param collectType 收藏分类实体。
	 * @return 新增记录的id。
	 */
	public int addCollectType(CollectType collectType) {
		db.beginTransaction();  
		int id;
		try {   
			db.execSQL("INSERT INTO collecttype (name) VALUES(?)", new Object[]
					   {collectType.name});  
			// LAST_INSERT_ROWID is read on the same connection right after the insert, so it is
			// the new row's _id, which becomes the return value.
			Cursor cur = db.rawQuery("select LAST_INSERT_ROWID() ", null);
			try {
				cur.moveToFirst();
				id = cur.getInt(0);
			} finally {
				// The cursor is closed before the transaction is marked successful. If the read
				// throws, no id is returned and the insert rolls back.
				cur.close();
			}
			db.setTransactionSuccessful();
		} finally {  
			db.endTransaction();
		}    
		return id;
	}
	
	/** 
	 * 根据infoId和类型删除数据。
	 * @param infoid
	 * @param type
	 */
	public void deleteCollect(int infoid, int type) {
		// Deletes every row matching both values, so several items can go at once. A call that
		// matches nothing is not an error.
		db.delete("collect", "infoid = ? and type = ?", new String[] 
				  {String.valueOf(infoid),String.valueOf(type)});  
	}
	
	/**
	 * 删除分类及其下的收藏
	 * @param _id
	 */
	public void deleteCollectType(int _id) {
		// Removes the category by _id, then its items by cid. These are two separate statements
		// with no transaction around them.
		db.delete("collecttype", "_id = ? ", new String[] 
				  {String.valueOf(_id)});  
		db.delete("collect", "cid = ? ", new String[] 
				  {String.valueOf(_id)}); 
	}
	
	/** 
	 *  删除收藏项。
	 * @param _id 
	 */
	public void deleteCollect(int _id) {
		// Deletes by the row's own _id, unlike the overload above, which matches infoid.
		db.delete("collect", "_id = ?", new String[] 
				  {String.valueOf(_id)});  
	}
	/**
	 * 删除指定类型的所有Collect
	 * @param type
	 */
	public void deleteAllCollect(int type) {
		db.delete("collect", "type = ?", new String[] 
				  {String.valueOf(type)});   
	}
	
	/**
	 * 删除所有Collect
	 */
	public void deleteAllCollect() {
		// Only rows with type greater than 0 are deleted; rows with type 0 or below stay.
		db.delete("collect", "type > 0", new String[] {});   
	}
	
	/**
	 * 更新收藏分类。
	 * @param _id
	 * @param name
	 */
	public void updateCollectType(int _id, String name) {
		db.beginTransaction(); 
		try {
			// An _id that matches no row changes nothing and raises no error.
			db.execSQL("update collecttype set name = ? where _id = ?", new String[]
					   {name, String.valueOf(_id)});
			db.setTransactionSuccessful();
		} finally {  
			db.endTransaction();  
		}   
	}
	
	/** 
	 * 根据参数查询数据库，取出收藏列表。
	 * @param time 
	 * @param cid
	 * @return 收藏列表。
	 */
	public List<Map<String, Object>> queryCollect(String time, int cid) {  
		List<Map<String, Object>> collects = new ArrayList<Map<String, Object>>();   
		// The Cursor's column order fixes the indices below: index 0 is _id, stored under key id,
		// and index 4 is descs, stored under key desc.
		Cursor c = queryTheCursorForCollect(time, cid);  
		while (c.moveToNext()) { 
			Map<String, Object> map = new HashMap<String, Object>(); 
			map.put("id", c.getInt(0));
			map.put("infoid", c.getInt(1));
			map.put("title", c.getString(2));
			map.put("img", c.getString(3));
			map.put("desc", c.getString(4));
			map.put("createdt", c.getString(5));
			map.put("type", c.getInt(6));
			map.put("cid", c.getInt(7));
			collects.add(map);
		}
		c.close(); 
		return collects; 
	}
	
	/** 
	 * 取出收藏分类列表。
	 * @return 收藏分类列表。
	 */
	public List<Map<String, Object>> queryCollectType() {  
		List<Map<String, Object>> collects = new ArrayList<Map<String, Object>>();   
		Cursor c = queryTheCursorCollectType();  
		while (c.moveToNext()) {  
			Map<String, Object> map = new HashMap<String, Object>(); 
			map.put("id", c.getInt(0));
			map.put("name", c.getString(1));
			collects.add(map);
		}
		c.close(); 
		return collects; 
	}
	
	/**
	 * 取出指定收藏信息。
	 * @param _id 信息id。
	 * @param type。
	 * @return 指定收藏信息。
	 */
	public List<Map<String, Object>> getCollectModel(int _id, int type) {
		List<Map<String, Object>> maps = new ArrayList<Map<String, Object>>();
		// queryCollectModel compares the infoId column with _id. The list holds every item with
		// that infoId and type, and is empty when none match.
		Cursor c = queryCollectModel(_id, type);
		while(c.moveToNext()) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("id", c.getInt(0));
			map.put("infoid", c.getInt(1));
			map.put("title", c.getString(2));
			map.put("img", c.getString(3));
			map.put("desc", c.getString(4));
			map.put("createdt", c.getString(5));
			map.put("type", c.getInt(6));
			map.put("cid", c.getInt(7));
			maps.add(map);
		}
		c.close();
		return maps;
	}
	
	/** 
	 * 取出指定类型收藏列表。
	 * @param type。
	 * @return 收藏列表。
	 */
	public List<Map<String, Object>> getCollectAll(int type) {  
		List<Map<String, Object>> maps = new ArrayList<Map<String, Object>>();   
		Cursor c = queryCollectAll(type);  
		while (c.moveToNext()) {  
			Map<String, Object> map = new HashMap<String, Object>(); 
			map.put("id", c.getInt(0));
			map.put("infoid", c.getInt(1));
			map.put("title", c.getString(2));
			map.put("img", c.getString(3));
			map.put("desc", c.getString(4));
			map.put("createdt", c.getString(5));
			map.put("type", c.getInt(6));
			map.put("cid", c.getInt(7));
			maps.add(map);
		}
		c.close(); 
		return maps; 
	}
	
	/**
	 * 收藏(所有)
	 * @return
	 */
	public List<Map<String, Object>> getCollectAll() {  
		List<Map<String, Object>> maps = new ArrayList<Map<String, Object>>();   
		Cursor c = queryCollectAll();  
		while (c.moveToNext()) {  
			Map<String, Object> map = new HashMap<String, Object>(); 
			map.put("id", c.getInt(0));
			map.put("infoid", c.getInt(1));
			map.put("title", c.getString(2));
			map.put("img", c.getString(3));
			map.put("desc", c.getString(4));
			map.put("createdt", c.getString(5));
			map.put("type", c.getInt(6));
			map.put("cid", c.getInt(7));
			maps.add(map);
		}
		c.close(); 
		return maps; 
	}
	
	/** 
	 * 收藏cursor(指定类型)
	 * @param type
	 * @return
	 */
	public Cursor queryCollectAll(int type) {
		return db.rawQuery("SELECT _id,infoid,title,img,descs,createdt,type,cid FROM Collect " +
				"where type = ?", new String[] {String.valueOf(type)}); 
	}
	
	/**
	 * 收藏cursor(所有)
	 * @return
	 */
	public Cursor queryCollectAll() {
		// No ORDER BY is given, so rows come back in no set order.
		return db.rawQuery("SELECT _id,infoid,title,img,descs,createdt,type,cid FROM Collect ", new String[] {}); 
	}
	
	/**
	 * 取出指定收藏信息
	 * @param _id 信息id。
	 * @param type。
	 * @return
	 */
	public Cursor queryCollectModel(int _id, int type) {
		return db.rawQuery("SELECT _id,infoid,title,img,descs,createdt,type,cid FROM Collect " +
				"where infoId = ? and type = ?", new String[] {String.valueOf(_id), String.valueOf(type)}); 
	}
	
	/**
	 * 收藏(日期)。
	 * @param time
	 * @param cid
	 * @return
	 */
	public Cursor queryTheCursorForCollect(String time, int cid) { 
		Cursor c = null;
		// Three cases, each limited to the first 10 rows by createdt descending. cid 0 with an
		// empty time returns all items. Any cid above 0 filters by that cid and ignores time.
		// Anything else, such as cid 0 with a non-empty time or a negative cid, keeps only rows
		// whose createdt is before time. time.equals is evaluated only when cid is 0, so a null
		// time throws only on that path.
		if (cid == 0 && time.equals("")) {
			c = db.rawQuery("SELECT _id,infoid,title,img,descs,createdt,type,cid FROM Collect " +
				" order by createdt desc limit 0,10", null); 
		} else if (cid > 0) {
			c = db.rawQuery("SELECT _id,infoid,title,img,descs,createdt,type,cid FROM Collect where cid = ? " +
					"order by createdt desc limit 0,10", new String[] 
			   	{String.valueOf(cid)});  
		} else {
			// createdt is a varchar, so < and ORDER BY compare text. time must use the same format
			// as the stored createdt values for the cut-off to select the right rows.
			c = db.rawQuery("SELECT _id,infoid,title,img,descs,createdt,type,cid FROM Collect where createdt < ? " +
					"order by createdt desc limit 0,10", new String[] 
				 {time});
		}
		return c; 
	} 
	
	/** 
	 * 取出收藏分类cursor
	 * @return
	 */
	public Cursor queryTheCursorCollectType() {
		return db.rawQuery("SELECT _id,name FROM Collecttype", null); 
	}
	
	/**
	 * 删除服务。
	 * @param _id。
	 */
	public void deleteProgramme(int _id) {
		// SQLite table names ignore case, so Programme names the programme table.
		db.delete("Programme", "_id = ?", new String[] 
				  {String.valueOf(_id)});  
	}
	
	/** 
	 * 删除所有服务。
	 */
	public void deleteProgramme() {
		// Only rows with pid above 0 are deleted; rows whose pid is 0 or below remain.
		db.delete("Programme", "pid > 0 ", new String[] {});  
	}
	
	/** 
	 * 删除指定用户的所有服务。
	 */
	public void deleteServiceProgramme(int userid) {
		db.delete("Programme", "userid = ?", new String[] {String.valueOf(userid)});  
	}
	
	/** 
	 * 根据参数查询数据库，取出服务列表。
	 * @param startDt 起始时间。
	 * @param endDt 结束时间。
	 * @return 服务列表。
	 */
	public List<Map<String, Object>> queryProgrammes(String startDt, String endDt, boolean isHoliday) {  
		List<Map<String, Object>> pros = new ArrayList<Map<String, Object>>();   
		// Keys differ from column names: descs becomes desc, contents becomes content and pushdt
		// becomes push_dt.
		Cursor c = queryProgramme(startDt, endDt, isHoliday);  
		while (c.moveToNext()) {  
			Map<String, Object> map = new HashMap<String, Object>(); 
			map.put("id", c.getInt(0));
			map.put("pid", c.getInt(1));
			map.put("title", c.getString(2));
			map.put("desc", c.getString(3));
			map.put("content", c.getString(4));
			map.put("createdt", c.getString(5));
			map.put("push_dt", c.getString(6));
			map.put("state", c.getInt(7));
			// tipsdate has no declared column type and is read as an int here.
			map.put("tipsdate", c.getInt(8));
			map.put("userid", c.getInt(9));
			map.put("issync", c.getInt(10));
			map.put("newsid", c.getInt(11));
			map.put("type", c.getInt(12));
			pros.add(map); 
		}
		c.close(); 
		return pros; 
	}
	
	/**
	 * 取得服务实体。
	 * @param pid
	 * @return
	 */
	public List<Map<String, Object>> getProgrammeModelByPid(int pid) {
		List<Map<String, Object>> pros = new ArrayList<Map<String, Object>>(); 
		// pid is not unique in the schema, so this can return several rows, or none.
		Cursor c = queryProgrammeModelByPid(pid);
		while (c.moveToNext()) {
			Map<String, Object> map = new HashMap<String, Object>(); 
			map.put("id", c.getInt(0));
			map.put("pid", c.getInt(1));
			map.put("title", c.getString(2));
			map.put("desc", c.getString(3));
			map.put("content", c.getString(4));
			map.put("createdt", c.getString(5));
			map.put("push_dt", c.getString(6));
			map.put("state", c.getInt(7));
			map.put("tipsdate", c.getInt(8));
			map.put("userid", c.getInt(9));
			map.put("issync", c.getInt(10));
			map.put("newsid", c.getInt(11));
			map.put("type", c.getInt(12));
			pros.add(map);
		}
		c.close();
		return pros;
	}
	
	/**
	 * 取得服务实体。
	 * @param id
	 * @return
	 */
	public List<Map<String, Object>> getProgrammeModelById(int id) {
		List<Map<String, Object>> pros = new ArrayList<Map<String, Object>>(); 
		// _id is the primary key, so the list holds at most one map.
		Cursor c = queryProgrammeModelById(id);
		while (c.moveToNext()) {
			Map<String, Object> map = new HashMap<String, Object>(); 
			map.put("id", c.getInt(0));
			map.put("pid", c.getInt(1));
			map.put("title", c.getString(2));
			map.put("desc", c.getString(3));
			map.put("content", c.getString(4));
			map.put("createdt", c.getString(5));
			map.put("push_dt", c.getString(6));
			map.put("state", c.getInt(7));
			map.put("tipsdate", c.getInt(8));
			map.put("userid", c.getInt(9));
			map.put("issync", c.getInt(10));
			map.put("newsid", c.getInt(11));
			map.put("type", c.getInt(12));
			pros.add(map);
		}
		c.close();
		return pros;
	}
	
	/**
	 * 取出未同步的服务列表。
	 * @return
	 */
	public List<Map<String, Object>> getProgrammeIsNotSync() {
		List<Map<String, Object>> pros = new ArrayList<Map<String, Object>>(); 
		Cursor c = queryProgrammeIsNotSync();
		while (c.moveToNext()) {
			Map<String, Object> map = new HashMap<String, Object>(); 
			map.put("id", c.getInt(0));
			map.put("pid", c.getInt(1));
			map.put("title", c.getString(2));
			map.put("desc", c.getString(3));
			map.put("content", c.getString(4));
			map.put("createdt", c.getString(5));
			map.put("push_dt", c.getString(6));
			map.put("state", c.getInt(7));
			map.put("tipsdate", c.getInt(8));
			map.put("userid", c.getInt(9));
			map.put("issync", c.getInt(10));
			map.put("newsid", c.getInt(11));
			map.put("type", c.getInt(12));
			pros.add(map);
		}
		c.close();
		return pros;
	}
	
	public Cursor queryProgrammeIsNotSync() {
		// Lists rows whose issync is 0, pushdt descending, whatever their state or type.
		return db.rawQuery("SELECT _id,pid,title,descs,contents,createdt,pushdt," +
				"state,tipsdate,userid,issync,newsid,type FROM programme where issync = 0 " +
				" order by pushdt desc", new String[] {}); 
	}
	
	/**
	 * 更新是否同步之状态。
	 * @param _id，服务编号。
	 * @param issync
	 */
	public void updateProgrammeIssync(int _id, int issync) {
		db.beginTransaction(); 
		try {
			// Only issync changes; an _id with no row changes nothing.
			db.execSQL("update programme set issync = ? where _id = ?", new Object[]
			  {issync, _id});
			db.setTransactionSuccessful();
		} finally {  
			db.endTransaction();
		}    
	}
	
	/**
	 * 更新服务的pid。
	 * @param _id
	 * @param pid
	 */
	public void updateProgrammePid(int _id, int pid) {
		db.beginTransaction(); 
		try {
			// Only pid changes, and pid also decides whether deleteProgramme() removes the row.
			db.execSQL("update programme set pid = ? where _id = ?", new Object[]
					   {pid, _id});
			db.setTransactionSuccessful();
		} finally {  
			db.endTransaction();  
		}   
	}
	
	/**
	 * 添加服务项。
	 * @param programme，服务对象。
	 * @return 新增记录的id。
	 */
	public int addProgramme(Programme programme) {
		db.beginTransaction();
		Cursor cur = null;
		int id;
		try {
			// createdt is always the current time, passed through Util.parseDate, so
			// programme.createdt is not used. pushdt goes through Util.parseDate as well, and
			// every int field, issync included, is stored as given.
			db.execSQL("INSERT INTO programme (pid,title,descs,contents,createdt,pushdt," +
					"state,tipsdate,userid,issync,newsid,type)"
				+ "VALUES(?,?,?,?,?,?,?,?,?,?,?,?)", 
				new Object[] {programme.pid, programme.title,programme.descs,
						programme.contents,Util.parseDate(new Date()), 
						Util.parseDate(programme.pushdt), programme.state, programme.tipsdate, 
						programme.userid,programme.issync,programme.newsid,programme.type});
			// Read inside the same transaction on the same connection, so it yields this insert's
			// _id.
			cur = db.rawQuery("select LAST_INSERT_ROWID() ", null);
			cur.moveToFirst();
			id = cur.getInt(0);
			db.setTransactionSuccessful();
		} finally {
			// The cursor is closed after endTransaction. It is still null if execSQL threw, which
			// the null check covers.
			db.endTransaction();
			if (cur != null) {
				cur.close();
			}
		}
		return id;
	}
	
	/**
	 * 更新服务。
	 * @param title，服务标题。
	 * @param desc，简述。
	 * @param content,内容。
	 * @param pushDt,推送日期。
	 * @param tipsdate,提醒日。
	 * @param _id，服务编号。
	 */
	public void updateProgramme(String title, String desc, String content, Date pushDt
			, int tipsdate, int _id) {
		db.beginTransaction();
		try {
			// pid, state, createdt, userid, issync, newsid and type are left unchanged.
			db.execSQL("update  programme set title = ?,descs = ?,contents = ?," +
					"pushdt = ?,tipsdate = ? where _id = ?", new Object[] {title, desc, 
					content,Util.parseDate(pushDt),tipsdate,_id}); 
			db.setTransactionSuccessful();
		} finally {   
			db.endTransaction();
		}   
	}
	
	/**
	 * 服务</br>
	 * 若为节假日提醒，则取出时间区间内的所有提醒。</br>
	 * 否则，起止时间均为空时取出全部提醒，不为空时取出时间区间内type不为2的提醒。
	 * @param startDt
	 * @param endDt
	 * @param isHoliday
	 * @return
	 */
	public Cursor queryProgramme(String startDt, String endDt, boolean isHoliday) { 
		Cursor c;
		// With isHoliday, the query returns state-0 rows of any type with pushdt between startDt
		// and endDt, both ends included. Without it, two empty strings return all state-0 rows.
		// Any other pair returns only state-0 rows whose type is not 2 within that range. For
		// example, isHoliday false with a non-empty startDt and an empty endDt takes the range
		// branch.
		if (isHoliday) {
			c = db.rawQuery("SELECT _id,pid,title,descs,contents,createdt,pushdt," +
					"state,tipsdate,userid,issync,newsid,type FROM programme where " +
					"state = 0 and  pushdt  between ? and ? order by pushdt desc", new String[] 
					{String.valueOf(startDt), String.valueOf(endDt)});  
		} else {
			// startDt.equals runs only without isHoliday, so a null startDt throws here.
			// endDt.equals runs only when startDt is empty.
			if (startDt.equals("") && endDt.equals("")) {
				c = db.rawQuery("SELECT _id,pid,title,descs,contents,createdt,pushdt," +
						"state,tipsdate,userid,issync,newsid,type FROM programme where state = 0 " +
						" order by pushdt desc", null);  
			} else {
				c = db.rawQuery("SELECT _id,pid,title,descs,contents,createdt,pushdt," +
						"state,tipsdate,userid,issync,newsid,type FROM programme where type <> 2 " +
						" and state = 0 and  pushdt  between ? and ? order by pushdt desc", new String[] 
					    {String.valueOf(startDt), String.valueOf(endDt)});  
			}
		}
		return c; 
	}
	
	/**
	 * 取得Cursor。
	 * @param pid
	 * @return
	 */
	public Cursor queryProgrammeModelByPid(int pid) {
		return db.rawQuery("SELECT _id,pid,title,descs,contents,createdt,pushdt," +
				"state,tipsdate,userid,issync,newsid,type FROM programme where pid = ?", new String[] 
				{String.valueOf(pid)});  
	}
	
	/**
	 * 取得Cursor。
	 * @param id
	 * @return
	 */
	public Cursor queryProgrammeModelById(int id) {
		return db.rawQuery("SELECT _id,pid,title,descs,contents,createdt,pushdt," +
				"state,tipsdate,userid,issync,newsid,type FROM programme where _id = ?", new String[] 
				{String.valueOf(id)});  
	}
	
	/** 
	 * 关闭数据库。
	 */
	public void closeDB() { 
		// After this, every method that uses db fails, since the constructor is the only place it
		// is opened.
		db.close(); 
	} 
}
