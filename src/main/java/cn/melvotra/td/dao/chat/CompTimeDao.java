/*
 * Stores and reads one contact time per company id in the TD_COMP_TIME table. Each method opens
 * the database through the shared DatabaseManager, does its work, then closes it again, so the
 * calls do not depend on each other's order.
 */
package cn.melvotra.td.dao.chat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.melvotra.td.dao.BaseDao;
import cn.melvotra.td.database.DatabaseManager;

public class CompTimeDao extends BaseDao {
	
	/**
	 * Static, so all instances share it. Each method reassigns it right after opening, so its
	 * value only matters inside one call.
	 */
	protected static SQLiteDatabase database = null;
	
	public CompTimeDao(Context ctx) {
		super(ctx);
	}
	
	/**
	 * Adds a new row with no check for an existing compId, so calling it twice for the same id
	 * leaves two rows.
	 */
	public void insertCompTime(String compId,String contactTime) {
		DatabaseManager.initialize(helper);
		database = DatabaseManager.getInstance().openDatabase();		
		ContentValues values = new ContentValues();
		values.put("compId",compId);
		values.put("contactTime", contactTime);
		database.insert("TD_COMP_TIME", null, values);
		DatabaseManager.getInstance().closeDatabase();
		System.out.println("插入数据结束");
	}
	
	/**
	 * Rewrites every row whose compId matches. If no row matches, nothing is changed and no row is
	 * added.
	 */
	public void updateCompTime(String compId,String contactTime) {
		DatabaseManager.initialize(helper);
		database = DatabaseManager.getInstance().openDatabase();
		ContentValues values = new ContentValues();		           //实例化ContentValues
		values.put("compId",compId);
		values.put("contactTime", contactTime);                     //添加修改后组值
		String whereClause= "compId=?";  	//修改条件
		String[] whereArgs={compId};                                            //修改条件的参数
		database.update("TD_COMP_TIME", values, whereClause, whereArgs);//修改数据表中的指定数据
		DatabaseManager.getInstance().closeDatabase();
		System.out.println("更新数据库成功");
	}
	
	/**
	 * Returns the named column for the given compId, or an empty string if compId is null or no
	 * row matches.
	 */
	public String queryCompTimeField(String compId,String field){
		String ret_field = "";
		if(compId != null){
			DatabaseManager.initialize(helper);
			database = DatabaseManager.getInstance().openDatabase();
			Cursor cursor = database.rawQuery("select *  from TD_COMP_TIME where compId=? ", new String[]{compId});
			
			// If several rows share the compId, each pass overwrites ret_field, so the value from
			// the last row the cursor returns wins.
			while (cursor != null && cursor.moveToNext()) {
				ret_field = cursor.getString(cursor.getColumnIndex(field));
			}
			cursor.close();
			DatabaseManager.getInstance().closeDatabase();
		}
		return ret_field;
	}

}
