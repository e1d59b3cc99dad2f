/*
 * Stores gateway rows (ip, sn, user, psw) in the gateway table of gateway.db and lets callers find
 * them by sn or by a user and psw pair, or change the ip stored for an sn. Each method opens the
 * writable database on first use and keeps it in db for later calls. Queries hand back open
 * cursors that the caller reads and closes.
 */
package com.hg.newhome.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 *	网关的数据库操作类，每个网关必须有唯一的sn标识，
 *	通过这个唯一的标识获取对应的ip
 */
public class GatewayDB extends SQLiteOpenHelper
{
	private final static int DB_VERSION = 1;
	/**
	 * 数据库名
	 */
	private final static String DB_NAME = "gateway.db";
	/**
	 * 表名
	 */
	private final static String TB_NAME = "gateway";
	/**
	 *  数据库对象，必须保存，否则每次操作都要重新
	 */
	private SQLiteDatabase db;
	
	public GatewayDB(Context context)
	{
		// 创建数据库
		super(context, DB_NAME, null, DB_VERSION);
	}
	
	/*
	 * 表的字段
	 * id：表自增长字段，弄个唯一性标识
	 * ip：ip地址
	 * snid：网关唯一识别号,sn
	 * user:用户名
	 * psw:密码
	 */
	// 创建网关数据库sql
	private static final String CREATE_GATEWAY_TB_SQL = 
			  "create table if not exists " + TB_NAME + " ("
		+ "id integer primary key, "
		+ "ip text, "
		+ "snid text, "
		+ "user text, "
		+ "psw text);";
	
	
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// This is the handle that the ongoing getWritableDatabase call will return.
		this.db = db;
		
		db.execSQL(CREATE_GATEWAY_TB_SQL);
	}
	
	/**
	 * 	查询网关表指定snid,snid是每个网关的唯一标识
	 * @param snid 
	 */
	public Cursor query(String snid)
	{
		if(db == null)
		{
			db = getWritableDatabase();
		}
		
		// The schema does not make snid unique, so this cursor can hold more than one row.
		return db.query(GatewayDB.TB_NAME, 
				null, 
				"snid=?", 
				new String[] {snid}, 
				null, null, null);
	}
	
	/**
	 * 	查询网关表指定user和psw
	 * @param user 
	 * @param psw 
	 */
	public Cursor query(String user, String psw)
	{
		if(db == null)
		{
			db = getWritableDatabase();
		}
		
		// Both values are bound as arguments, so each must equal the stored text exactly.
		return db.query(GatewayDB.TB_NAME, 
				null, 
				"user=? AND psw=?", 
				new String[] {user, psw}, 
				null, null, null);
	}
	
	/**
	 * 	插入数据
	 */
	public void insert(String ip, String snid, String user, String psw)
	{
		if(db == null)
		{
			db = getWritableDatabase();
		}
		
		// id is omitted, so SQLite assigns the next rowid.
		ContentValues values = new ContentValues();
		
		values.put("ip", ip);
		values.put("snid", snid);
		values.put("user", user);
		values.put("psw", psw);
		db.insert(TB_NAME, null, values);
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
		
		db.delete(GatewayDB.TB_NAME, "id=?", new String[] {Integer.toString(id)});
	}
	
	
	/**
	 * 更新数据表
	 * @param snid 网关的sn
	 * @param ip 更新的ip地址
	 */
	public void update(String snid, String ip)
	{
		if(db == null)
		{
			db = getWritableDatabase();
		}
		
		ContentValues values = new ContentValues();
		values.put("ip", ip);
		// Sets ip on every row with this snid; when none exists nothing is added, so a new gateway
		// needs insert first.
		db.update(GatewayDB.TB_NAME, 
				values, 
				"snid=?", 
				new String[] {snid});
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		
	}

}
