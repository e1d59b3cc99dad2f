/*
 * Keeps timed scene rows in the musictb table of music.db, each tied to a gateway sn and to either
 * a group (fbid) or a lamp (hueid), with a track id, start hour and minute, workmode, duration and
 * start and end strings. The two field-wise insert overloads differ only in which of fbid or hueid
 * they fill, and the matching query overloads look rows up by gwid plus that same key. A row
 * stored with one key is therefore not found through the other. Every data method opens the
 * writable database on first use and caches it; close drops the cache so the next call reopens it.
 */
package com.hg.newhome.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 音乐，灯光光照的数据库
 */
public class MusicDB extends SQLiteOpenHelper {

	private final static int DB_VERSION = 1;
	/**
	 * 数据库名
	 */
	private final static String DB_NAME = "music.db";

	/**
	 * 表名
	 */
	private final static String TB_NAME = "musictb";
	
	/**
	 *  数据库对象，必须保存，否则每次操作都要重新
	 */
	private SQLiteDatabase db;
	
	public MusicDB(Context context) {
		// 创建数据库
		super(context, DB_NAME, null, DB_VERSION);
	}
	
	// 创建音乐数据库：id，gwid为网关sn，fbid/hueid为分组id和灯id，musicid为曲目id
	// timerh为定时开始时间小时数，timerm为定时开始时间分钟数
	private static final String CREATE_MUSIC_TB_SQL =                                                                                                                                                               
            "create table if not exists " + TB_NAME +  " ("                                                                                                                                              
         + "id integer primary key, "                                                                                                                                                       
         + "gwid text, "                                                                                                                                                                           
         + "fbid integer, "
         + "hueid text, "
         + "musicid text, "                                                                                                                                                                                  
         + "timerh integer, "
         + "timerm integer, "
         + "workmode integer, "
         + "duration integer, "
         + "stts text, "
         + "etts text);";    

	/*
	 * 表的字段
	 * id：表自增长字段，弄个唯一性标识
	 * gwid: 网关的唯一sn号
	 * fbid：分组的ID号
	 * hueid:灯的压缩后的唯一ID
	 * musicid:曲目的唯一ID
	 * timerh：定时小时
	 * timerm:定时分钟
	 * workmode:工作模式
	 * duration:运行时间段
	 * stts/etts:开始时间和结束时间
	 */	
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		// Same handle that the first getWritableDatabase call returns.
		this.db = db;
		
		db.execSQL(CREATE_MUSIC_TB_SQL);
	}
	
	/**
	 * 	插入数据
	 * @param values 插入的数据
	 */
	public void insert(ContentValues values)
	{
		if(db == null)
		{
			db = getWritableDatabase();
		}
		
		// Keys in values must be musictb column names; the rowid given to the new row is not
		// returned.
		db.insert(MusicDB.TB_NAME, null, values);
	}

	/**
	 * 	插入数据
     * @param gwid: 网关的唯一sn号
	 * @param fbid：分组的ID号
	 * @param musicid:曲目的唯一ID
	 * @param timerh：定时小时
	 * @param timerm:定时分钟
	 * @param workmode:工作模式
	 * @param duration:运行时间段
	 * @param stts:定时开始时间
	 * @param etts:定时结束时间
	 */
	public void insert(String gwid, int fbid, String musicid, int timerh, 
			int timerm,int workmode, int duration, String stts, String etts)
	{
		if(db == null)
		{
			db = getWritableDatabase();
		}
		
		// hueid is not put and stays null, so only query(gwid, fbid) finds this row.
		ContentValues values = new ContentValues();
		
		values.put("gwid", gwid);
		values.put("fbid", fbid);
		values.put("musicid", musicid);
		values.put("timerh", timerh);
		values.put("timerm", timerm);
		values.put("workmode", workmode);
		values.put("duration", duration);
		values.put("stts", stts);
		values.put("etts", etts);
		db.insert(MusicDB.TB_NAME, null, values);
	}
	
	/**
	 * 	插入数据
     * @param gwid: 网关的唯一sn号
	 * @param hueid:灯的压缩ID
	 * @param musicid:曲目的唯一ID
	 * @param timerh：定时小时
	 * @param timerm:定时分钟
	 * @param workmode:工作模式
	 * @param duration:运行时间段
	 * @param stts:定时开始时间
	 * @param etts:定时结束时间
	 */
	public void insert(String gwid, String hueid, String musicid, int timerh, 
			int timerm,int workmode, int duration, String stts, String etts)
	{
		if(db == null)
		{
			db = getWritableDatabase();
		}
		
		// fbid is not put and stays null, so only query(gwid, hueid) finds this row.
		ContentValues values = new ContentValues();
		
		values.put("gwid", gwid);
		values.put("hueid", hueid);
		values.put("musicid", musicid);
		values.put("timerh", timerh);
		values.put("timerm", timerm);
		values.put("workmode", workmode);
		values.put("duration", duration);
		values.put("stts", stts);
		values.put("etts", etts);
		db.insert(MusicDB.TB_NAME, null, values);
	}
	
	/**
	 * 	查询数据表
	 */
	public Cursor query()
	{
		if(db == null)
		{
			db = getWritableDatabase();
		}
		
		// Every row of every gateway, in no set order; the caller closes the cursor.
		return db.query(MusicDB.TB_NAME, 
				null, 
				null, null, 
				null, null, null);
	}
	
	/**
	 * 	查询数据表
	 * @param gwid 
	 * @param fbid 
	 */
	public Cursor query(String gwid, int fbid)
	{
		if(db == null)
		{
			db = getWritableDatabase();
		}
		
		// fbid is bound as text; integer column affinity turns '2' into 2, so fbid 2 matches.
		return db.query(MusicDB.TB_NAME, 
				null, 
				"gwid=? AND fbid=?", 
				new String[] {gwid, Integer.toString(fbid)}, 
				null, null, null);
	}
	
	/**
	 * 	查询数据表
     * @param gwid: 网关的唯一sn号
	 * @param hueid:灯的压缩ID
	 */
	public Cursor query(String gwid, String hueid)
	{
		if(db == null)
		{
			db = getWritableDatabase();
		}
		
		// Group rows hold a null hueid, which never equals a bound string, so only lamp rows
		// match.
		return db.query(MusicDB.TB_NAME, 
				null, 
				"gwid=? AND hueid=?", 
				new String[] {gwid, hueid}, 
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
		
		// id is the primary key, so this removes at most one row.
		db.delete(MusicDB.TB_NAME, 
				"id=?", new String[] {Integer.toString(id)});
	}
	
	/**
	 * 清空数据表
	 */
	public void clear()
	{
		if(db == null)
		{
			db = getWritableDatabase();
		}
		
		// A null where clause deletes all rows but keeps the table.
		db.delete(MusicDB.TB_NAME, null, null);
	}
	
	/**
	 * 更新数据表,自定义音乐场景使用
	 * @param id 指定的id记录
	 * @param musicid,场景的音乐id
	 * @param timerh-timerm，定时小时和分钟
	 * @param workmode:工作模式
	 * @param duration:灯运行时间
	 * @param stts/etts,定时开始和结束时间
	 */
	public void update(int id, String musicid, int timerh, int timerm,
			int workmode, int duration, String stts, String etts)
	{
		if(db == null)
		{
			db = getWritableDatabase();
		}
		
		// All seven schedule columns are overwritten together, so callers pass the current value
		// for any they keep; gwid, fbid and hueid stay. For example update(3, ...) changes only
		// the row whose id is 3.
		ContentValues values = new ContentValues();
		values.put("musicid", musicid);
		values.put("timerh", timerh);
		values.put("timerm", timerm);
		values.put("workmode", workmode);
		values.put("duration", duration);
		values.put("stts", stts);
		values.put("etts", etts);
		db.update(MusicDB.TB_NAME, 
				values, 
				"id=?", 
				new String[] {Integer.toString(id)});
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
	 * Runs only when DB_VERSION exceeds the stored version and leaves musictb as it is.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		
	}
	
}
