/*
 * Stores process data keyed by company, user and process id in TD_PROCESS_TABLE. insert adds a row
 * with both JSON strings, updateItemJson replaces only process_item_json, and queryField reads one
 * named column. Each method opens the database through DatabaseManager with the inherited helper
 * and closes it before returning.
 */
package cn.melvotra.td.dao.chat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.melvotra.td.dao.BaseDao;
import cn.melvotra.td.database.DatabaseManager;

public class ProcessDao extends BaseDao {
	protected static SQLiteDatabase database;
	public ProcessDao(Context context) {
		super(context);
	}
	/**
	 * Returns "" when com_id is null, without touching the database, and also when no row matches.
	 * If several rows match, the loop keeps the value from the last one. A NULL column comes back
	 * as null, not "".
	 */
	public String queryField(String com_id, String user_id, String process_id,String fieldName){
		String fieldValue = "";
		if(com_id!=null){
			DatabaseManager.initialize(helper);
			database = DatabaseManager.getInstance().openDatabase();
			Cursor cursor = database.rawQuery("select *  from TD_PROCESS_TABLE where com_id=? and user_id=? and process_id=?  ",
					new String[] {com_id,user_id,process_id});
			while (cursor != null && cursor.moveToNext()) {
				fieldValue = cursor.getString(cursor.getColumnIndex(fieldName));
			}
			cursor.close();
			DatabaseManager.getInstance().closeDatabase();
		}
		return fieldValue;
	}
	public void insert(String process_id, String process_json, String user_id, String com_id, String process_item_json) {
		DatabaseManager.initialize(helper);
		database = DatabaseManager.getInstance().openDatabase();
		ContentValues values = new ContentValues();
		values.put("process_id", process_id);
		values.put("process_json", process_json);
		values.put("user_id", user_id);
		values.put("com_id", com_id);
		values.put("process_item_json", process_item_json);
		database.insert("TD_PROCESS_TABLE", null, values);
		DatabaseManager.getInstance().closeDatabase();
		System.out.println("插入数据结束");
	}

	public void updateItemJson(String com_id, String user_id, String process_id, String process_item_json) {
		DatabaseManager.initialize(helper);
		database = DatabaseManager.getInstance().openDatabase();
		ContentValues values = new ContentValues();
		values.put("process_item_json", process_item_json);
		// process_json and the three key columns keep their stored values.
		database.update("TD_PROCESS_TABLE", values, " com_id=? and user_id=? and process_id=? ", new String[] { com_id, user_id, process_id });
		DatabaseManager.getInstance().closeDatabase();
		System.out.println("更新数据库成功");
	}

}
