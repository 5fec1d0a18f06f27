/*
 * Stores chat and notice messages in TD_MSG and maps each row to a WorkOrder. The 21-argument
 * constructor fills most fields, and setTagOne and setTagTwo then carry locationPath and
 * stemNewsState. Each database access passes the shared helper to DatabaseManager.initialize,
 * takes the database from openDatabase and ends with closeDatabase. Every read filters on
 * loginName, while insert fills loginName from the session, so readers must pass that same value
 * to find inserted rows. serverTime is kept as text and is the sort key for room queries.
 */
package cn.melvotra.td.dao.chat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import cn.melvotra.td.application.PreferenceUtil;
import cn.melvotra.td.application.UserSessionApplication;
import cn.melvotra.td.dao.BaseDao;
import cn.melvotra.td.database.DatabaseManager;
import cn.melvotra.td.model.WorkOrder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MessageDao extends BaseDao {

	/**
	 * One static reference for all MessageDao instances, overwritten by each call with the
	 * database it just opened.
	 */
	protected static SQLiteDatabase database;

	public MessageDao(Context context) {
		super(context);
	}

	// 分页查询某个聊天组的消息
	public List findPage(String loginName, String roomId, int jumpCount,
			int countPerPage) {
		// SQLite reads LIMIT a,b as offset a and count b. So jumpCount 20 with countPerPage 10
		// returns the 21st to 30th messages. The two ints are concatenated into the SQL, while
		// loginName and roomId are bound.
		DatabaseManager.initialize(helper);// 调数据库管理类获取已打开数据库
		database = DatabaseManager.getInstance().openDatabase();// 获取已打开数据库
		// roomid matches the roomId column because SQLite column names are case-insensitive.
		// VARCHAR2 gives serverTime text affinity, so ordering is by string comparison: "1000"
		// sorts before "999". Millisecond values therefore sort by time only while they have the
		// same number of digits.
		Cursor cursor = database.rawQuery(
				"select *  from TD_MSG where loginName=? and roomid=?"
						+ " order by serverTime" + " limit " + jumpCount + ","
						+ countPerPage,
				new String[] { loginName, roomId });
		List list = new ArrayList();
		while (cursor.moveToNext()) {
			// 注意数据库的列名和此处的对象保持一致
			WorkOrder c = new WorkOrder(cursor.getString(cursor
					.getColumnIndex("serverTime")), cursor.getString(cursor
					.getColumnIndex("chatOrStem")), cursor.getString(cursor
					.getColumnIndex("roomId")), cursor.getString(cursor
					.getColumnIndex("loginName")), cursor.getString(cursor
					.getColumnIndex("nodeId")), cursor.getString(cursor
					.getColumnIndex("userid")), cursor.getString(cursor
					.getColumnIndex("depPostName")), cursor.getString(cursor
					.getColumnIndex("msg")), cursor.getString(cursor
					.getColumnIndex("date")), cursor.getString(cursor
					.getColumnIndex("msgfrom")), cursor.getString(cursor
					.getColumnIndex("fromNodeId")), cursor.getString(cursor
					.getColumnIndex("avatar")), cursor.getString(cursor
					.getColumnIndex("caseId")), cursor.getString(cursor
					.getColumnIndex("flowId")), cursor.getString(cursor
					.getColumnIndex("version")), cursor.getString(cursor
					.getColumnIndex("workItemId")), cursor.getString(cursor
					.getColumnIndex("type")), cursor.getString(cursor
					.getColumnIndex("ivPath")), cursor.getString(cursor
					.getColumnIndex("state")), cursor.getString(cursor
					.getColumnIndex("msgId")));
			// These two columns are not constructor arguments, so they travel through the tag
			// setters. This matches tagOne and tagTwo, which insert writes back to the same
			// columns.
			c.setTagOne(cursor.getString(cursor.getColumnIndex("locationPath")));
			c.setTagTwo(cursor.getString(cursor.getColumnIndex("stemNewsState")));
			list.add(c);
		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
		return list;
	}

	/**
	 * Adds a row without checking for an existing msgId, so call exists first to avoid duplicates.
	 * roomId is declared not null, so a null w.dept makes SQLiteDatabase.insert log an error and
	 * return -1 rather than throw.
	 */
	public void insert(WorkOrder w) {
		DatabaseManager.initialize(helper);// 调数据库管理类获取已打开数据库
		database = DatabaseManager.getInstance().openDatabase();// 获取已打开数据库
		System.out.println("msg.state==" + w.enabled);

		ContentValues values = new ContentValues();
		// serverTime is chosen in this order. First, w.code is used as given when it is non-empty.
		// Otherwise, w.remark is parsed as yyyy-MM-dd HH:mm:ss in the default time zone and stored
		// as epoch milliseconds in decimal text. If both are empty, the column is left NULL.
		if (TextUtils.isEmpty(w.code)) {
			if (!TextUtils.isEmpty(w.remark)) {
				String timStr=w.remark;
				// 创建一个日历对象
				Calendar c = Calendar.getInstance();
				// 创建一个标准的时间格式
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				// On a ParseException the Calendar keeps the current time it got from getInstance,
				// so a malformed remark stores the moment of insertion.
				try {
					// 将需要转换的字符串设定为Calendar对象的时间
					c.setTime(sdf.parse(timStr));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				System.out.println("时间转化后的毫秒数为：" + c.getTimeInMillis());
				long tme = c.getTimeInMillis();
				values.put("serverTime", tme+"");
			}
		} else {
			values.put("serverTime", w.code);
		}
		values.put("chatOrStem", w.name);
		values.put("roomId", w.dept);
		// loginName always comes from the session's getCurrentUserId(), never from w.
		values.put("loginName", UserSessionApplication.appInstance.getCurrentUserId());
		values.put("nodeId", w.shift);
		values.put("userid", w.startTime);
		values.put("depPostName", w.endTime);
		values.put("msg", w.status);
		// remark is stored here unchanged even when it was also converted into serverTime above.
		values.put("date", w.remark);
		values.put("msgfrom", w.operator);
		values.put("fromNodeId", w.createTime);
		values.put("avatar", w.updateTime);
		values.put("caseId", w.approver);
		values.put("flowId", w.approveTime);
		values.put("version", w.note);
		values.put("workItemId", w.attachment);
		values.put("type", w.category);
		values.put("ivPath", w.reason);
		values.put("state", w.enabled);
		values.put("msgId", w.extra);
		values.put("locationPath", w.tagOne);
		values.put("stemNewsState", w.tagTwo);
		database.insert("TD_MSG", null, values);
		DatabaseManager.getInstance().closeDatabase();
		System.out.println("插入数据结束");
	}

	/**
	 * A null or empty msgId returns before the database is opened. Otherwise every row with that
	 * msgId is deleted, for every loginName.
	 */
	public void deleteByMsgId(String msgId) {
		if (msgId == null||msgId.length() < 1) {
			return;
		}
		DatabaseManager.initialize(helper);// 调数据库管理类获取已打开数据库
		database = DatabaseManager.getInstance().openDatabase();// 获取已打开数据库

		database.delete("TD_MSG", " msgId=? ", new String[] { msgId });
		DatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * Sets state on every row with this msgId, across all loginNames. After closing the database
	 * it sets the "inumber" preference to 0, whether or not any row matched.
	 */
	public void updateState(String msgId,String state) {
		DatabaseManager.initialize(helper);// 调数据库管理类获取已打开数据库
		database = DatabaseManager.getInstance().openDatabase();// 获取已打开数据库
		database.execSQL("update TD_MSG set state=? where  msgId=?",
				new Object[] { state, msgId });
		DatabaseManager.getInstance().closeDatabase();
		PreferenceUtil.saveInt("inumber", 0);
		System.out.println("更新数据库成功");
	}

	/**
	 * Unlike updateState and updateIvPath, this is limited to one loginName, so the same msgId
	 * under another login keeps its old serverTime. The value should use the same text form insert
	 * writes, because room queries sort it as a string.
	 */
	public void updateServerTime(String loginName,String msgId,String serverTime,String state) {
		DatabaseManager.initialize(helper);// 调数据库管理类获取已打开数据库
		database = DatabaseManager.getInstance().openDatabase();// 获取已打开数据库
		database.execSQL("update TD_MSG set serverTime=? where  loginName=? and msgId=?",
				new Object[] { serverTime, loginName,msgId });
		DatabaseManager.getInstance().closeDatabase();
		System.out.println("更新消息的时间为服务器时间");
	}

	// 根据消息ID更新图片的Url
	public void updateIvPath(String msgId,String imgPath) {
		DatabaseManager.initialize(helper);// 调数据库管理类获取已打开数据库
		database = DatabaseManager.getInstance().openDatabase();// 获取已打开数据库
		database.execSQL("update TD_MSG set ivPath=? where msgId=?",
				new Object[] { imgPath,msgId });
		DatabaseManager.getInstance().closeDatabase();
		System.out.println("更新图片的Url");
	}
	
	/**
	 * Usually returns zero or one row, but more if the same message was inserted twice.
	 */
	public List findByMsgId(String loginName,String msgId) {
		DatabaseManager.initialize(helper);// 调数据库管理类获取已打开数据库
		database = DatabaseManager.getInstance().openDatabase();// 获取已打开数据库
		Cursor cursor = database.rawQuery(
				"select * from TD_MSG where loginName=? and msgId=?",
				new String[] { loginName, msgId });
		List list = new ArrayList();
		while (cursor.moveToNext()) {
			// 注意数据库的列名和此处的对象保持一致
			WorkOrder c = new WorkOrder(cursor.getString(cursor
					.getColumnIndex("serverTime")), cursor.getString(cursor
					.getColumnIndex("chatOrStem")), cursor.getString(cursor
					.getColumnIndex("roomId")), cursor.getString(cursor
					.getColumnIndex("loginName")), cursor.getString(cursor
					.getColumnIndex("nodeId")), cursor.getString(cursor
					.getColumnIndex("userid")), cursor.getString(cursor
					.getColumnIndex("depPostName")), cursor.getString(cursor
					.getColumnIndex("msg")), cursor.getString(cursor
					.getColumnIndex("date")), cursor.getString(cursor
					.getColumnIndex("msgfrom")), cursor.getString(cursor
					.getColumnIndex("fromNodeId")), cursor.getString(cursor
					.getColumnIndex("avatar")), cursor.getString(cursor
					.getColumnIndex("caseId")), cursor.getString(cursor
					.getColumnIndex("flowId")), cursor.getString(cursor
					.getColumnIndex("version")), cursor.getString(cursor
					.getColumnIndex("workItemId")), cursor.getString(cursor
					.getColumnIndex("type")), cursor.getString(cursor
					.getColumnIndex("ivPath")), cursor.getString(cursor
					.getColumnIndex("state")), cursor.getString(cursor
					.getColumnIndex("msgId")));
			c.setTagOne(cursor.getString(cursor.getColumnIndex("locationPath")));
			c.setTagTwo(cursor.getString(cursor.getColumnIndex("stemNewsState")));
			list.add(c);
		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
		System.out.println("查消息状态成功");
		return list;
	}

	// 根据当前用户和聊天组查找消息
	public List findByLoginAndRoom(String loginName,String roomId) {
		// With a null loginName or roomId it returns a new empty list without opening the
		// database, so callers never get null.
		if(loginName!=null&&roomId!=null){
			
			DatabaseManager.initialize(helper);// 调数据库管理类获取已打开数据库
			database = DatabaseManager.getInstance().openDatabase();// 获取已打开数据库
			Log.v("==================================", "loginNume"+loginName+"                    "+roomId);
			// Unlike findPage, there is no limit here: the whole room history loads, in the same
			// text order of serverTime.
			Cursor cursor = database
					.rawQuery(
							"select *  from TD_MSG where loginName=? and roomid=? order by serverTime ",
							new String[] { loginName,roomId });
			List list = new ArrayList();
			while (cursor.moveToNext()) {
				// 注意数据库的列名和此处的对象保持一致
				WorkOrder c = new WorkOrder(cursor.getString(cursor
						.getColumnIndex("serverTime")), cursor.getString(cursor
						.getColumnIndex("chatOrStem")), cursor.getString(cursor
						.getColumnIndex("roomId")), cursor.getString(cursor
						.getColumnIndex("loginName")), cursor.getString(cursor
						.getColumnIndex("nodeId")), cursor.getString(cursor
						.getColumnIndex("userid")), cursor.getString(cursor
						.getColumnIndex("depPostName")), cursor.getString(cursor
						.getColumnIndex("msg")), cursor.getString(cursor
						.getColumnIndex("date")), cursor.getString(cursor
						.getColumnIndex("msgfrom")), cursor.getString(cursor
						.getColumnIndex("fromNodeId")), cursor.getString(cursor
						.getColumnIndex("avatar")), cursor.getString(cursor
						.getColumnIndex("caseId")), cursor.getString(cursor
						.getColumnIndex("flowId")), cursor.getString(cursor
						.getColumnIndex("version")), cursor.getString(cursor
						.getColumnIndex("workItemId")), cursor.getString(cursor
						.getColumnIndex("type")), cursor.getString(cursor
						.getColumnIndex("ivPath")), cursor.getString(cursor
						.getColumnIndex("state")), cursor.getString(cursor
						.getColumnIndex("msgId")));
				c.setTagOne(cursor.getString(cursor.getColumnIndex("locationPath")));
				c.setTagTwo(cursor.getString(cursor.getColumnIndex("stemNewsState")));
				list.add(c);
			}
			cursor.close();
			DatabaseManager.getInstance().closeDatabase();
			return list;
		}
		return new ArrayList();
	}

	/**
	 * True when at least one row matches, and only the first row is fetched. The initial true is
	 * always replaced by one of the two branches.
	 */
	public boolean exists(String loginName, String msgId) {
		boolean exist = true;
		DatabaseManager.initialize(helper);// 调数据库管理类获取已打开数据库
		database = DatabaseManager.getInstance().openDatabase();// 获取已打开数据库
		Cursor cursor = database
				.rawQuery(
						"select *  from TD_MSG where loginName=? and msgId=? ",
						new String[] { loginName, msgId });
		if (cursor.moveToNext()) {
			exist = true;
			cursor.close();
		} else {

			exist = false;
			cursor.close();
		}
		DatabaseManager.getInstance().closeDatabase();
		return exist;
	}

}
