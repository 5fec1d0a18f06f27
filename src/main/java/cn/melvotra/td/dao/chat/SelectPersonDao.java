/*
 * Stores the people picked for each room in TD_SELECTPERSON and returns them as ApprovalItem
 * objects. insert and update write one person for a room, and updateRoomName renames every person
 * row of a room. The queries and deleteByRoomAndUser select by room, or by room and user. Each
 * method opens the database through DatabaseManager with the inherited helper and closes it before
 * returning.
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

public class SelectPersonDao extends BaseDao{
	/**
	 * Static, so it is shared by every SelectPersonDao and reassigned at the start of each method.
	 */
	protected static SQLiteDatabase database;
	public SelectPersonDao(Context context) {
		super(context);
	}

	/**
	 * Returns every person row of the room, in whatever order SQLite yields; an unknown room gives
	 * an empty list.
	 */
	public List queryByRoom(String roomId) {
		DatabaseManager.initialize(helper);
		database = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = database.rawQuery("select *  from TD_SELECTPERSON where roomid=? ",
				new String[] { roomId });
		List list = new ArrayList();
		while (cursor.moveToNext()) {
			// The ten columns go to the constructor in this fixed order, which queryByRoomAndUser
			// and deleteByRoomAndUser repeat; what each column holds follows the pairing described
			// on insert.
			ApprovalItem mContactInfo=new ApprovalItem(cursor.getString(cursor.getColumnIndex("userId")), cursor.getString(cursor.getColumnIndex("username")),
					cursor.getString(cursor.getColumnIndex("loginName")), cursor.getString(cursor.getColumnIndex("avatar")),
					cursor.getString(cursor.getColumnIndex("sex")), cursor.getString(cursor.getColumnIndex("phoneNum")),
					cursor.getString(cursor.getColumnIndex("roomid")), cursor.getString(cursor.getColumnIndex("roomName")),
					cursor.getString(cursor.getColumnIndex("roomNumber")), cursor.getString(cursor.getColumnIndex("isDele")));
			list.add(mContactInfo);

		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
		return list;
	}
	/**
	 * ApprovalItem getters go into columns with other names: user code to userId, position to
	 * username, user name to loginName, comment to avatar, department to sex, approver name to
	 * phoneNum and full name to isDele. update uses the same pairing, so keep the two in step.
	 */
	public void insert(ApprovalItem mContactInfo, String roomId, String roomNumber, String roomName) {
		DatabaseManager.initialize(helper);
		database = DatabaseManager.getInstance().openDatabase();
		System.out.println("要插入的用户是："+ mContactInfo.getUserName());
		ContentValues values = new ContentValues();
		values.put("userId", mContactInfo.getUserCode());
		values.put("username", mContactInfo.getPosition());
		values.put("loginName", mContactInfo.getUserName());
		values.put("avatar", mContactInfo.getComment());
		values.put("sex", mContactInfo.getDepartment());
		values.put("phoneNum", mContactInfo.getApproverName());
		values.put("roomid", roomId);
		values.put("roomNumber", roomNumber);
		values.put("roomName", roomName);
		values.put("isDele", mContactInfo.getFullName());
		database.insert("TD_SELECTPERSON", null, values);
		DatabaseManager.getInstance().closeDatabase();
		System.out.println("插入数据结束");
	}
	/**
	 * Changes roomName on every row of the room, one row per person; roomid is rewritten with its
	 * own value, so only the name changes. rows is the number of rows updated, which is 0 for an
	 * unknown room.
	 */
	public void updateRoomName(String roomId, String roomName) {
		DatabaseManager.initialize(helper);
		database = DatabaseManager.getInstance().openDatabase();
		ContentValues values = new ContentValues();
		values.put("roomid", roomId);
		values.put("roomName", roomName);
		long rows = database.update("TD_SELECTPERSON", values, "roomid=? ", new String[] { roomId });
		DatabaseManager.getInstance().closeDatabase();
		System.out.println("更新数据库成功"+rows);
	}
	/**
	 * Overwrites the person row matched by the roomId and userId arguments, using the same column
	 * pairing as insert. userId is then written from getUserCode, so if that differs from the
	 * userId argument, the row's key changes and a later lookup by the old userId misses it.
	 */
	public void update(String roomId, String userId, String roomNumber, String roomName, ApprovalItem mContactInfo) {
		DatabaseManager.initialize(helper);
		database = DatabaseManager.getInstance().openDatabase();
		ContentValues values = new ContentValues();
		values.put("userId", mContactInfo.getUserCode());
		values.put("username", mContactInfo.getPosition());
		values.put("loginName", mContactInfo.getUserName());
		values.put("avatar", mContactInfo.getComment());
		values.put("sex", mContactInfo.getDepartment());
		values.put("phoneNum", mContactInfo.getApproverName());
		values.put("roomid", roomId);
		values.put("roomNumber", roomNumber);
		values.put("roomName", roomName);
		values.put("isDele", mContactInfo.getFullName());
		database.update("TD_SELECTPERSON", values, "roomid=? and userId=? ", new String[] { roomId,userId });
		DatabaseManager.getInstance().closeDatabase();
		System.out.println("更新数据库成功");
	}
	/**
	 * Returns the rows for one person in one room; an empty list means no such row is stored.
	 */
	public List queryByRoomAndUser(String roomId, String userId) {
		DatabaseManager.initialize(helper);
		database = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = database.rawQuery("select *  from TD_SELECTPERSON where roomid=? and userId=? ",
				new String[] { roomId,userId });
		List list = new ArrayList();
		while (cursor.moveToNext()) {
			ApprovalItem mContactInfo=new ApprovalItem(cursor.getString(cursor.getColumnIndex("userId")), cursor.getString(cursor.getColumnIndex("username")),
					cursor.getString(cursor.getColumnIndex("loginName")), cursor.getString(cursor.getColumnIndex("avatar")),
					cursor.getString(cursor.getColumnIndex("sex")), cursor.getString(cursor.getColumnIndex("phoneNum")),
					cursor.getString(cursor.getColumnIndex("roomid")), cursor.getString(cursor.getColumnIndex("roomName")),
					cursor.getString(cursor.getColumnIndex("roomNumber")), cursor.getString(cursor.getColumnIndex("isDele")));
			list.add(mContactInfo);

		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
		return list;
	}
	/**
	 * Removes the rows of roomId and userId through rawQuery rather than SQLiteDatabase.delete, so
	 * the number of deleted rows is not reported.
	 */
	public List deleteByRoomAndUser(String roomId, String userId) {
		DatabaseManager.initialize(helper);
		database = DatabaseManager.getInstance().openDatabase();
		// the delete statement runs when the cursor is first stepped
		Cursor cursor = database.rawQuery("delete  from TD_SELECTPERSON where roomid=? and userId=? ",new String[] { roomId,userId });
		List list = new ArrayList();
		while (cursor.moveToNext()) {
			ApprovalItem mContactInfo=new ApprovalItem(cursor.getString(cursor.getColumnIndex("userId")), cursor.getString(cursor.getColumnIndex("username")),
					cursor.getString(cursor.getColumnIndex("loginName")), cursor.getString(cursor.getColumnIndex("avatar")),
					cursor.getString(cursor.getColumnIndex("sex")), cursor.getString(cursor.getColumnIndex("phoneNum")),
					cursor.getString(cursor.getColumnIndex("roomid")), cursor.getString(cursor.getColumnIndex("roomName")),
					cursor.getString(cursor.getColumnIndex("roomNumber")), cursor.getString(cursor.getColumnIndex("isDele")));
			list.add(mContactInfo);
		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
		return list;
	}
}
