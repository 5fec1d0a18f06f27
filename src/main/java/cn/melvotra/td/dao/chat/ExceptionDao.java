/*
 * Persists error reports and reads them back. Before each operation it opens the database through
 * DatabaseManager with the shared helper, and it closes it afterwards. toContentValues is the only
 * write-side mapping, and findAll reads the same five columns back.
 */
package cn.melvotra.td.dao.chat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.melvotra.td.dao.BaseDao;
import cn.melvotra.td.database.DatabaseManager;
import cn.melvotra.td.model.ExceptionInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores client error reports in TD_EXCEPTION_INFO as ExceptionInfo objects.
 */
public class ExceptionDao extends BaseDao{

	/**
	 * Static per class and reset by every call, so it holds whichever database the latest call
	 * opened.
	 */
	protected static SQLiteDatabase database;
	public ExceptionDao(Context context) {
		super(context);
	}

	/**
	 * Each key must equal a TD_EXCEPTION_INFO column name, because ContentValues keys become the
	 * column names of the insert.
	 */
	private ContentValues toContentValues(ExceptionInfo w){
		ContentValues values=new ContentValues();
		values.put("abnormalInfo", w.getAbnormalInfo());
		values.put("phoneModel", w.getPhoneModel());
		values.put("loginName", w.getLoginName());
		values.put("version", w.getVersion());
		values.put("clientTime", w.getClientTime());
		return values;
	}

	
	/**
	 * There is no order by clause, so rows come back in whatever order SQLite scans the table. An
	 * empty table gives an empty list.
	 */
	public List findAll(){
		DatabaseManager.initialize(helper);//调数据库管理类获取已打开数据库
		database = DatabaseManager.getInstance().openDatabase();//获取已打开数据库
		List list=new ArrayList();
		Cursor cursor=database.rawQuery("select *  from TD_EXCEPTION_INFO", null);
		while(cursor.moveToNext()){
			ExceptionInfo c=new ExceptionInfo(); 
			c.setAbnormalInfo(cursor.getString(cursor.getColumnIndex("abnormalInfo")));
			c.setClientTime(cursor.getString(cursor.getColumnIndex("clientTime")));
			c.setLoginName(cursor.getString(cursor.getColumnIndex("loginName")));
			c.setPhoneModel(cursor.getString(cursor.getColumnIndex("phoneModel")));
			c.setVersion(cursor.getString(cursor.getColumnIndex("version")));
			list.add(c);
		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
		return list;
	}
	public void insert(ExceptionInfo w){
		DatabaseManager.initialize(helper);//调数据库管理类获取已打开数据库
		database = DatabaseManager.getInstance().openDatabase();//获取已打开数据库
		System.out.println("info==="+w.getAbnormalInfo());
		ContentValues values =toContentValues(w);
		database.insert("TD_EXCEPTION_INFO", null, values);
		DatabaseManager.getInstance().closeDatabase();
	}
	/**
	 * Removes every report whose clientTime equals str exactly, so two reports stamped with the
	 * same time are both deleted.
	 */
	public void deleteByClientTime(String str){
		DatabaseManager.initialize(helper);//调数据库管理类获取已打开数据库
		database = DatabaseManager.getInstance().openDatabase();//获取已打开数据库
		database.delete("TD_EXCEPTION_INFO", "clientTime=?",new String[]{str});
		DatabaseManager.getInstance().closeDatabase();
	}
}
