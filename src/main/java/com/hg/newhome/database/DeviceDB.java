/*
 * Keeps a local SQLite table, device, in device.db, where each row links a gateway sn and a device
 * uid to one direction value. Every data method opens the writable database on first use and keeps
 * the handle in db, so calls can come in any order. onCreate also fills db when the file is first
 * made during that open. insert adds a row, getLastId reads back the id SQLite gave it on the same
 * connection, and update or delete then address that row by id; close drops the handle so the next
 * call reopens it.
 */
package com.hg.newhome.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 设备的数据库
 */
public class DeviceDB extends SQLiteOpenHelper
{
	/**
	 * Passed to SQLiteOpenHelper; an existing file with a lower stored version goes through
	 * onUpgrade instead of onCreate.
	 */
	private final static int DB_VERSION = 1;
	/**
	 * 数据库名
	 */
	private final static String DB_NAME = "device.db";
	/**
	 *  数据库对象，必须保存，否则每次操作都要重新
	 */
	private SQLiteDatabase db;
	
	/**
	 * Only records name and version; the file is opened, and built through onCreate if absent, on
	 * the first getWritableDatabase call.
	 */
	public DeviceDB(Context context)
	{
		// 创建数据库
		super(context, DB_NAME, null, DB_VERSION);
	}
	
	//创建 设备 表SQL：                                                                                                                                                                               
    private static final String CREATE_DEVICE_TB_SQL =                                                                                                                                                               
               "create table if not exists device ("                                                                                                                                              
            + "id integer primary key, "                                                                                                                                                       
            + "gwid text, "                                                                                                                                                                            
            + "uid integer, "                                                                                                                                                                             
            + "direction integer);";       
    
	/*
	 * 表的字段
	 * id：表自增长字段，弄个唯一性标识
	 * gwid：网关的sn
	 * uid：设备id
	 * direction：方向
	 */	
	
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// onCreate runs inside the first getWritableDatabase call, so this is the same handle that
		// call returns.
		this.db = db;
		
		// 创建设备表
		db.execSQL(CREATE_DEVICE_TB_SQL);
	}
	
	/**
	 * 	插入数据
	 * @param gwid 网关的sn
	 * @param uid 设备id
	 * @param direction 方向
	 */
	public void insert(String gwid, int uid, int direction)
	{
		// Both before the first call and after close, db is null, so this opens it again.
		if(db == null)
		{
			db = getWritableDatabase();
		}
		
		// id is left out, and as an integer primary key SQLite fills it with a new rowid; insert's
		// returned rowid is dropped, and getLastId can read it back.
		ContentValues values = new ContentValues();
		
		values.put("gwid", gwid);
		values.put("uid", uid);
		values.put("direction", direction);
		db.insert("device", null, values);
	}
	
	/**
	 * 	查询数据表
	 * @param gwid 
	 */
	public Cursor query(String gwid)
	{
		if(db == null)
		{
			db = getWritableDatabase();
		}
		
		// Returns an open cursor over every row for this sn, empty if none; the caller closes it.
		return db.query("device", 
				null, 
				"gwid=?", 
				new String[] {gwid}, 
				null, null, null);
	}
	
	/**
	 * 	查询数据表
	 * @param gwid 
	 * @param uid 
	 */
	public Cursor query(String gwid, int uid)
	{
		if(db == null)
		{
			db = getWritableDatabase();
		}
		
		// uid is bound as text, but the integer affinity of the column turns '5' into 5 before
		// comparing, so uid 5 matches.
		return db.query("device", 
				null, 
				"gwid=? AND uid=?", 
				new String[] {gwid, Integer.toString(uid)}, 
				null, null, null);
	}
	
	/**
	 * 删除数据
	 * @param id 指定的id记录
	 */
	public void delete(int id)
	{
		if(db == null)
		{
			db = getWritableDatabase();
		}
		
		// id is the primary key, so at most one row goes; an unknown id deletes nothing.
		db.delete("device", "id=?", new String[] {Integer.toString(id)});
	}
	
	/**
	 * 更新数据表
	 * @param id
	 * @param direction
	 */
	public void update(int id, int direction)
	{
		if(db == null)
		{
			db = getWritableDatabase();
		}
		
		ContentValues values = new ContentValues();
		values.put("direction", direction);
		db.update("device", 
				values, 
				"id=?", 
				new String[] {Integer.toString(id)});
	}
	
	/**
	 * 	获取刚刚插入数据的id值
	 */
	public int getLastId()
	{
		if(db == null)
		{
			db = getWritableDatabase();
		}
		
		// last_insert_rowid() is the rowid of the latest insert on this connection; selecting it
		// from device repeats that value on each table row, so after an insert that got 12 the
		// first row reads 12.
		Cursor cursor = db.rawQuery("select last_insert_rowid() from device", null);
		cursor.moveToFirst();
		int result = cursor.getInt(0);
		cursor.close();
		
		return result;
	}
	
	/**
	 * 	关闭数据库
	 */
	@Override
	public void close()
	{
		if(db != null)
		{
			db.close();
			// The next call opens the database again.
			db = null;
		}
	}
	
	/**
	 * Runs only when DB_VERSION exceeds the stored version and leaves the table as it is.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}

}
