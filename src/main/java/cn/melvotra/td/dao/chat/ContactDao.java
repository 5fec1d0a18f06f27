/*
 * Reads and writes TD_CONTACT rows as ApprovalItem objects. Each method hands the shared helper to
 * DatabaseManager.initialize, takes the database from openDatabase, runs one statement and then
 * calls closeDatabase. The finders and the writers pair ApprovalItem fields with the same columns
 * in the same order, so a change to one side must be made on the other too.
 */
package cn.melvotra.td.dao.chat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.melvotra.td.dao.BaseDao;
import cn.melvotra.td.database.DatabaseManager;
import cn.melvotra.td.model.ApprovalItem;

import java.util.ArrayList;
import java.util.List;

public class ContactDao extends BaseDao {

	/**
	 * Static, so all ContactDao instances share it, and every call overwrites it with the database
	 * that call just opened.
	 */
	protected static SQLiteDatabase database;

	public ContactDao(Context context) {
		super(context);

	}

	/**
	 * Returns one ApprovalItem per matching row, or an empty list. The table has no key, so a
	 * contact inserted twice comes back twice.
	 */
	public List findByCompId(String compId) {
		DatabaseManager.initialize(helper);// 调数据库管理类获取已打开数据库
		database = DatabaseManager.getInstance().openDatabase();// 获取已打开数据库

		Cursor cursor = database.rawQuery(
				"select *  from TD_CONTACT where compId=? ",
				new String[] { compId });

		List list = new ArrayList();
		while (cursor.moveToNext()) {
			// Arguments follow table column order, userId first and signature last. getColumnIndex
			// returns -1 for an unknown name, which makes getString fail, so these names must
			// match the CREATE TABLE statement.
			ApprovalItem p = new ApprovalItem(cursor.getString(cursor
					.getColumnIndex("userId")), cursor.getString(cursor
					.getColumnIndex("loginName")), cursor.getString(cursor
					.getColumnIndex("username")), cursor.getString(cursor
					.getColumnIndex("sex")), cursor.getString(cursor
					.getColumnIndex("compId")), cursor.getString(cursor
					.getColumnIndex("depId")), cursor.getString(cursor
					.getColumnIndex("depName")), cursor.getString(cursor
					.getColumnIndex("posId")), cursor.getString(cursor
					.getColumnIndex("posName")), cursor.getString(cursor
					.getColumnIndex("postId")), cursor.getString(cursor
					.getColumnIndex("postName")), cursor.getString(cursor
					.getColumnIndex("email")), cursor.getString(cursor
					.getColumnIndex("avatar")), cursor.getString(cursor
					.getColumnIndex("phoneNum")), cursor.getString(cursor
					.getColumnIndex("signature")));
			list.add(p);
		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
		return list;
	}
	/**
	 * Same mapping as findByCompId, narrowed to one user. It returns a list because nothing stops
	 * the same compId and userId pair from being stored more than once.
	 */
	public List findByCompIdAndUserId(String compId,String userId) {
		DatabaseManager.initialize(helper);// 调数据库管理类获取已打开数据库
		database = DatabaseManager.getInstance().openDatabase();// 获取已打开数据库

		Cursor cursor = database.rawQuery(
				"select *  from TD_CONTACT where compId=? and userId=? ",
				new String[] { compId,userId });

		List list = new ArrayList();
		while (cursor.moveToNext()) {
			ApprovalItem p = new ApprovalItem(cursor.getString(cursor
					.getColumnIndex("userId")), cursor.getString(cursor
					.getColumnIndex("loginName")), cursor.getString(cursor
					.getColumnIndex("username")), cursor.getString(cursor
					.getColumnIndex("sex")), cursor.getString(cursor
					.getColumnIndex("compId")), cursor.getString(cursor
					.getColumnIndex("depId")), cursor.getString(cursor
					.getColumnIndex("depName")), cursor.getString(cursor
					.getColumnIndex("posId")), cursor.getString(cursor
					.getColumnIndex("posName")), cursor.getString(cursor
					.getColumnIndex("postId")), cursor.getString(cursor
					.getColumnIndex("postName")), cursor.getString(cursor
					.getColumnIndex("email")), cursor.getString(cursor
					.getColumnIndex("avatar")), cursor.getString(cursor
					.getColumnIndex("phoneNum")), cursor.getString(cursor
					.getColumnIndex("signature")));
			list.add(p);
		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
		return list;
	}
	/**
	 * Adds a row without checking for an existing contact. loginName is declared not null, so a
	 * null getUserName makes SQLiteDatabase.insert log an error and return -1 instead of throwing.
	 * That return value is discarded here.
	 */
	public void insert(ApprovalItem w) {
		DatabaseManager.initialize(helper);// 调数据库管理类获取已打开数据库
		database = DatabaseManager.getInstance().openDatabase();// 获取已打开数据库
		System.out.println("要插入的用户是：" + w.getUserName());
		ContentValues values = new ContentValues();
		values.put("userId", w.getUserCode()); 
		values.put("loginName", w.getUserName());
		values.put("username", w.getPosition());
		values.put("sex", w.getDepartment());
		values.put("compId", w.getLevel());
		values.put("depId", w.getLevelAdjustment());
		values.put("depName", w.getSalary());
		values.put("posId", w.getEntryDate());
		values.put("posName", w.getEndDate());
		values.put("postId", w.getStartDate());
		values.put("postName", w.getStatus());
		values.put("email", w.getRemark());
		values.put("avatar", w.getComment());
		values.put("phoneNum", w.getApproverName());
		values.put("signature", w.getApprovalDate());
		database.insert("TD_CONTACT", null, values);
		DatabaseManager.getInstance().closeDatabase();
		System.out.println("插入数据结束");

	}

	/**
	 * Writes every column, including compId and userId themselves, on all rows matching the given
	 * pair. If w carries different keys, the rows move to those keys. When no row matches, nothing
	 * changes and no row is created.
	 */
	public void update(String compId,String userId,ApprovalItem w) {
		DatabaseManager.initialize(helper);// 调数据库管理类获取已打开数据库
		database = DatabaseManager.getInstance().openDatabase();// 获取已打开数据库

		ContentValues values = new ContentValues();
		values.put("userId", w.getUserCode()); 
		values.put("loginName", w.getUserName());
		values.put("username", w.getPosition());
		values.put("sex", w.getDepartment());
		values.put("compId", w.getLevel());
		values.put("depId", w.getLevelAdjustment());
		values.put("depName", w.getSalary());
		values.put("posId", w.getEntryDate());
		values.put("posName", w.getEndDate());
		values.put("postId", w.getStartDate());
		values.put("postName", w.getStatus());
		values.put("email", w.getRemark());
		values.put("avatar", w.getComment());
		values.put("phoneNum", w.getApproverName());
		values.put("signature", w.getApprovalDate());
		database.update("TD_CONTACT", values, "compId=? and userId=?",
				new String[] {compId,userId});
		DatabaseManager.getInstance().closeDatabase();
		System.out.println("更新数据库成功");

	}

}
