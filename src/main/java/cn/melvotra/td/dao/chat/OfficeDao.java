/*
 * Keeps per-user office conversation rows in the SQLite table TD_OFFICE. insert adds a row built
 * from an OfficeItem, and the update methods rewrite columns of the rows matching a user and room.
 * deleteByRoom removes those rows, and the query methods read rows back as ApprovalRecord objects.
 * Every method follows the same order: initialize DatabaseManager with the inherited helper, open
 * the database, do its work, then call closeDatabase. Several columns are written from OfficeItem
 * getters and read back through ApprovalRecord setters with different names, so the write side and
 * the read side must be changed together.
 */
package cn.melvotra.td.dao.chat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.melvotra.td.dao.BaseDao;
import cn.melvotra.td.database.DatabaseManager;
import cn.melvotra.td.model.ApprovalRecord;
import cn.melvotra.td.office.OfficeItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OfficeDao extends BaseDao {
	/**
	 * Static, so one reference is shared by every OfficeDao and reassigned from DatabaseManager at
	 * the start of each method; no method reads a value left here by an earlier call.
	 */
	protected static SQLiteDatabase database;

	public OfficeDao(Context context) {
		super(context);
	}

	/**
	 * Returns every row of userId as an ApprovalRecord, largest longtime first; a user with no
	 * rows gives an empty list, not null.
	 */
	public List queryByUser(String userId) {
		DatabaseManager.initialize(helper);
		database = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = database.rawQuery("select *  from TD_OFFICE where userId=? order by longtime desc",
				new String[] { userId });
		List list = new ArrayList();
		while (cursor.moveToNext()) {
			ApprovalRecord mApprovalRecord = new ApprovalRecord(cursor.getString(cursor.getColumnIndex("title")),
					cursor.getString(cursor.getColumnIndex("avatar")), cursor.getString(cursor.getColumnIndex("state")),
					cursor.getString(cursor.getColumnIndex("time")), cursor.getString(cursor.getColumnIndex("type")),
					cursor.getString(cursor.getColumnIndex("url")), cursor.getString(cursor.getColumnIndex("content")),
					cursor.getString(cursor.getColumnIndex("roomid")),
					cursor.getString(cursor.getColumnIndex("longtime")),
					cursor.getString(cursor.getColumnIndex("loginName")),
					cursor.getString(cursor.getColumnIndex("userId")),
					cursor.getString(cursor.getColumnIndex("roomNumber")),
					cursor.getString(cursor.getColumnIndex("chatType")),
					cursor.getString(cursor.getColumnIndex("OtheruserId")),
					cursor.getString(cursor.getColumnIndex("timeDate")), cursor.getString(cursor.getColumnIndex("timeNow")),
					cursor.getString(cursor.getColumnIndex("numberNotRead")));
			// canChange is stored as text by insert and update and comes back as the rank: NULL
			// gives 0, "3" gives 3, and a non-numeric string makes Integer.parseInt throw
			// NumberFormatException.
			String rank = cursor.getString(cursor.getColumnIndex("canChange"));
			int m = 0;
			if(rank!=null) {
				m = Integer.parseInt(rank);
			}
			mApprovalRecord.setRank(m);
			// The workflow columns come back under other names: stemOrChat as deadline, version as
			// owner name, flowId as owner id, caseId as owner phone and workItemId as owner email;
			// insert and update fill them from getStemOrChat, getFlowVersion, getFlowId, getCaseId
			// and getWorkItemId.
			mApprovalRecord.setDeadline(cursor.getString(cursor.getColumnIndex("stemOrChat")));
			mApprovalRecord.setOwnerName(cursor.getString(cursor.getColumnIndex("version")));
			mApprovalRecord.setOwnerId(cursor.getString(cursor.getColumnIndex("flowId")));
			mApprovalRecord.setOwnerPhone(cursor.getString(cursor.getColumnIndex("caseId")));
			mApprovalRecord.setOwnerEmail(cursor.getString(cursor.getColumnIndex("workItemId")));
			list.add(mApprovalRecord);

		}
		// The cursor is closed first, so the database is handed back only after all reads are
		// done.
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
		return list;
	}
	/**
	 * Same mapping as queryByUser, but for one page. page is zero-based and the offset is
	 * page*pageSize, so page 2 with pageSize 20 builds "limit 40,20", which skips 40 rows and
	 * returns up to 20. A page past the end returns an empty list.
	 */
	public List queryPage(String userId,int page,int pageSize) {
		DatabaseManager.initialize(helper);
		database = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = database.rawQuery("select *  from TD_OFFICE where userId=? order by longtime desc limit "+page*pageSize+","+pageSize,
				new String[] { userId });
		List list = new ArrayList();
		while (cursor.moveToNext()) {
			ApprovalRecord mApprovalRecord = new ApprovalRecord(cursor.getString(cursor.getColumnIndex("title")),
					cursor.getString(cursor.getColumnIndex("avatar")), cursor.getString(cursor.getColumnIndex("state")),
					cursor.getString(cursor.getColumnIndex("time")), cursor.getString(cursor.getColumnIndex("type")),
					cursor.getString(cursor.getColumnIndex("url")), cursor.getString(cursor.getColumnIndex("content")),
					cursor.getString(cursor.getColumnIndex("roomid")),
					cursor.getString(cursor.getColumnIndex("longtime")),
					cursor.getString(cursor.getColumnIndex("loginName")),
					cursor.getString(cursor.getColumnIndex("userId")),
					cursor.getString(cursor.getColumnIndex("roomNumber")),
					cursor.getString(cursor.getColumnIndex("chatType")),
					cursor.getString(cursor.getColumnIndex("OtheruserId")),
					cursor.getString(cursor.getColumnIndex("timeDate")), cursor.getString(cursor.getColumnIndex("timeNow")),
					cursor.getString(cursor.getColumnIndex("numberNotRead")));
			String rank = cursor.getString(cursor.getColumnIndex("canChange"));
			int m = 0;
			if(rank!=null) {
				m = Integer.parseInt(rank);
			}
			mApprovalRecord.setRank(m);
			mApprovalRecord.setDeadline(cursor.getString(cursor.getColumnIndex("stemOrChat")));
			mApprovalRecord.setOwnerName(cursor.getString(cursor.getColumnIndex("version")));
			mApprovalRecord.setOwnerId(cursor.getString(cursor.getColumnIndex("flowId")));
			mApprovalRecord.setOwnerPhone(cursor.getString(cursor.getColumnIndex("caseId")));
			mApprovalRecord.setOwnerEmail(cursor.getString(cursor.getColumnIndex("workItemId")));
			list.add(mApprovalRecord);

		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
		return list;
	}

	/**
	 * Adds a new row for the item; it does not look for an existing row of the same user and room.
	 */
	public void insert(OfficeItem mOfficeItem) {
		DatabaseManager.initialize(helper);
		database = DatabaseManager.getInstance().openDatabase();
		System.out.println("要插入是：" + mOfficeItem.getTitle());
		ContentValues values = new ContentValues();
		values.put("title", mOfficeItem.getTitle());
		values.put("stemOrChat", mOfficeItem.getStemOrChat());
		// In a chatType "1" conversation whose stemOrChat is not "stem", non-empty content is
		// stored with the sender in front: sender "S" and content "hi" become "S:hi", and a null
		// sender gives "null:hi". Empty content and all other cases are stored unchanged.
		// getChatType and getStemOrChat must not be null, since equals is called on them.
		if(mOfficeItem.getChatType().equals("1") && ! mOfficeItem.getStemOrChat().equals("stem")){
			if(!TextUtils.isEmpty(mOfficeItem.getContent())){
				values.put("content", mOfficeItem.getSenderName()+":"+mOfficeItem.getContent());
			}else {
				values.put("content", mOfficeItem.getContent());
			}
		}else {
			values.put("content", mOfficeItem.getContent());
		}
		values.put("state", mOfficeItem.getState());
		values.put("time", mOfficeItem.getTime());
		values.put("avatar", mOfficeItem.getAvatar());
		values.put("type", mOfficeItem.getType());
		values.put("url", mOfficeItem.getUrl());
		values.put("roomid", mOfficeItem.getRoomId());
		values.put("longtime", mOfficeItem.getLongTime());
		values.put("loginName", mOfficeItem.getLoginName());
		values.put("userId", mOfficeItem.getUserId());
		values.put("roomNumber", mOfficeItem.getRoomNumber());
		values.put("chatType", mOfficeItem.getChatType());
		values.put("OtheruserId", mOfficeItem.getOtherUserId());
		values.put("timeDate", mOfficeItem.getTimeDate());
		values.put("timeNow", mOfficeItem.getTimeNow());
		// Stored as text; the queries turn it back into an int rank with Integer.parseInt, so it
		// has to be the decimal form of an integer.
		values.put("canChange", String.valueOf(mOfficeItem.getCanChange()));
		values.put("numberNotRead", "0");//新建时没有未读消息
		values.put("version",mOfficeItem.getFlowVersion());
		values.put("flowId",mOfficeItem.getFlowId());
		values.put("caseId",mOfficeItem.getCaseId());
		values.put("workItemId", mOfficeItem.getWorkItemId());
		database.insert("TD_OFFICE", null, values);
		DatabaseManager.getInstance().closeDatabase();
		System.out.println("插入数据结束");
	}

	/**
	 * Sets state to "0" on every row of the user and room. markNew sets "1", and insert takes
	 * state from the item.
	 */
	public void markSeen(String userId, String roomId){
		DatabaseManager.initialize(helper);
		database = DatabaseManager.getInstance().openDatabase();
		ContentValues values = new ContentValues();
		values.put("state", "0");
		// roomId here and roomid in insert name the same column, since SQLite matches column names
		// without regard to case.
		database.update("TD_OFFICE", values, "userId=? and roomId=?", new String[] { userId, roomId });
		DatabaseManager.getInstance().closeDatabase();
		System.out.println("更新数据库成功");
	}

	/**
	 * Rewrites the content and workflow columns of every row matching userId and roomId, using the
	 * same sender-prefix rule as insert. state, numberNotRead, timeDate and timeNow are not
	 * written, so they keep their values; in this class they change only through markSeen,
	 * markNew, updateUnreadCount, updateTimeDate and updateTimeNow.
	 */
	public void update(String userId, String roomId, OfficeItem mOfficeItem) {
		DatabaseManager.initialize(helper);
		database = DatabaseManager.getInstance().openDatabase();
		ContentValues values = new ContentValues();
		values.put("title", mOfficeItem.getTitle());
		values.put("stemOrChat", mOfficeItem.getStemOrChat());
		if(mOfficeItem.getChatType().equals("1") && ! mOfficeItem.getStemOrChat().equals("stem")){
			if(!TextUtils.isEmpty(mOfficeItem.getContent())){
				values.put("content", mOfficeItem.getSenderName()+":"+mOfficeItem.getContent());
			}else {
				values.put("content", mOfficeItem.getContent());
			}
		}else {
			values.put("content", mOfficeItem.getContent());
		}
		values.put("time", mOfficeItem.getTime());
		values.put("avatar", mOfficeItem.getAvatar());
		values.put("type", mOfficeItem.getType());
		values.put("url", mOfficeItem.getUrl());
		// roomid and userId are taken from the item, not from the arguments. If they differ, the
		// matched rows move to the item's user and room, and a later lookup by the old key finds
		// nothing.
		values.put("roomid", mOfficeItem.getRoomId());
		values.put("longtime", mOfficeItem.getLongTime());
		values.put("loginName", mOfficeItem.getLoginName());
		values.put("userId", mOfficeItem.getUserId());
		values.put("roomNumber", mOfficeItem.getRoomNumber());
		values.put("chatType", mOfficeItem.getChatType());
		values.put("OtheruserId", mOfficeItem.getOtherUserId());
		values.put("canChange", String.valueOf(mOfficeItem.getCanChange()));
		values.put("version", mOfficeItem.getFlowVersion());
		values.put("flowId", mOfficeItem.getFlowId());
		values.put("caseId", mOfficeItem.getCaseId());
		values.put("workItemId", mOfficeItem.getWorkItemId());
		database.update("TD_OFFICE", values, "userId=? and roomId=?", new String[] { userId, roomId });
		DatabaseManager.getInstance().closeDatabase();
		System.out.println("更新数据库成功");
	}

	/**
	 * Stores totalCount exactly as given and does no arithmetic. The caller passes the new total,
	 * and the queries return it as the numberNotRead string.
	 */
	public void updateUnreadCount(String userId, String roomId, String totalCount){
		DatabaseManager.initialize(helper);
		database = DatabaseManager.getInstance().openDatabase();
		ContentValues values = new ContentValues();
		values.put("numberNotRead", totalCount);
		database.update("TD_OFFICE", values, "userId=? and roomId=?", new String[] { userId, roomId });
		DatabaseManager.getInstance().closeDatabase();
		System.out.println("更新数据库成功");
	}

	/**
	 * Matches rows by chat type and the other party's id instead of by room; there is no order by,
	 * so several matches come back in whatever order SQLite yields.
	 */
	public List queryByChat(String chatType, String userId, String otherUserId) {
		DatabaseManager.initialize(helper);
		database = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = database.rawQuery("select *  from TD_OFFICE where chatType=? and userId=? and OtheruserId=?",
				new String[] { chatType, userId, otherUserId });
		List list = new ArrayList();
		while (cursor.moveToNext()) {
			ApprovalRecord mApprovalRecord = new ApprovalRecord(cursor.getString(cursor.getColumnIndex("title")),
					cursor.getString(cursor.getColumnIndex("avatar")), cursor.getString(cursor.getColumnIndex("state")),
					cursor.getString(cursor.getColumnIndex("time")), cursor.getString(cursor.getColumnIndex("type")),
					cursor.getString(cursor.getColumnIndex("url")), cursor.getString(cursor.getColumnIndex("content")),
					cursor.getString(cursor.getColumnIndex("roomid")),
					cursor.getString(cursor.getColumnIndex("longtime")),
					cursor.getString(cursor.getColumnIndex("loginName")),
					cursor.getString(cursor.getColumnIndex("userId")),
					cursor.getString(cursor.getColumnIndex("roomNumber")),
					cursor.getString(cursor.getColumnIndex("chatType")),
					cursor.getString(cursor.getColumnIndex("OtheruserId")),
					cursor.getString(cursor.getColumnIndex("timeDate")), cursor.getString(cursor.getColumnIndex("timeNow")),
					cursor.getString(cursor.getColumnIndex("numberNotRead")));
			String rank = cursor.getString(cursor.getColumnIndex("canChange"));
			int m = 0;
			if(rank!=null) {
				m = Integer.parseInt(rank);
			}
			mApprovalRecord.setRank(m);
			mApprovalRecord.setDeadline(cursor.getString(cursor.getColumnIndex("stemOrChat")));
			mApprovalRecord.setOwnerName(cursor.getString(cursor.getColumnIndex("version")));
			mApprovalRecord.setOwnerId(cursor.getString(cursor.getColumnIndex("flowId")));
			mApprovalRecord.setOwnerPhone(cursor.getString(cursor.getColumnIndex("caseId")));
			mApprovalRecord.setOwnerEmail(cursor.getString(cursor.getColumnIndex("workItemId")));
			list.add(mApprovalRecord);
		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
		return list;
	}

	public void markNew(String userId, String roomId){
		DatabaseManager.initialize(helper);
		database = DatabaseManager.getInstance().openDatabase();
		ContentValues values = new ContentValues();
		values.put("state", "1");
		database.update("TD_OFFICE", values, "userId=? and roomId=?", new String[] { userId, roomId });
		DatabaseManager.getInstance().closeDatabase();
		System.out.println("更新数据库成功");
	}

	/**
	 * Stamps timeDate of the matching rows with the current time as milliseconds since the epoch,
	 * in decimal text; updateTimeNow does the same for timeNow. Neither touches longtime, so the
	 * ordering used by queryByUser and queryPage stays the same.
	 */
	public void updateTimeDate(String userId, String roomId) {
		DatabaseManager.initialize(helper);
		database = DatabaseManager.getInstance().openDatabase();
		ContentValues values = new ContentValues();
		values.put("timeDate", new Date().getTime()+"");
		database.update("TD_OFFICE", values, "userId=? and roomId=?", new String[] { userId, roomId });
		DatabaseManager.getInstance().closeDatabase();
		System.out.println("更新数据库成功");
	}

	public void updateTimeNow(String userId, String roomId) {
		DatabaseManager.initialize(helper);
		database = DatabaseManager.getInstance().openDatabase();
		ContentValues values = new ContentValues();
		values.put("timeNow", new Date().getTime()+"");
		database.update("TD_OFFICE", values, "userId=? and roomId=?", new String[] { userId, roomId });
		DatabaseManager.getInstance().closeDatabase();
		System.out.println("更新数据库成功");
	}

	/**
	 * Returns every row of the user and room; the list is empty when no row matches.
	 */
	public List queryByRoom(String userId, String roomId) {
		DatabaseManager.initialize(helper);
		database = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = database.rawQuery("select *  from TD_OFFICE where userId=? and roomId=? ",
				new String[] { userId, roomId });
		List list = new ArrayList();

		// When rawQuery yields null, reading and closing the cursor are skipped, but the database
		// is still closed below.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				ApprovalRecord mApprovalRecord = new ApprovalRecord(cursor.getString(cursor.getColumnIndex("title")),
						cursor.getString(cursor.getColumnIndex("avatar")),
						cursor.getString(cursor.getColumnIndex("state")), cursor.getString(cursor.getColumnIndex("time")),
						cursor.getString(cursor.getColumnIndex("type")), cursor.getString(cursor.getColumnIndex("url")),
						cursor.getString(cursor.getColumnIndex("content")),
						cursor.getString(cursor.getColumnIndex("roomid")),
						cursor.getString(cursor.getColumnIndex("longtime")),
						cursor.getString(cursor.getColumnIndex("loginName")),
						cursor.getString(cursor.getColumnIndex("userId")),
						cursor.getString(cursor.getColumnIndex("roomNumber")),
						cursor.getString(cursor.getColumnIndex("chatType")),
						cursor.getString(cursor.getColumnIndex("OtheruserId")),
						cursor.getString(cursor.getColumnIndex("timeDate")),
						cursor.getString(cursor.getColumnIndex("timeNow")),
						cursor.getString(cursor.getColumnIndex("numberNotRead")));
				String rank = cursor.getString(cursor.getColumnIndex("canChange"));
				int m = 0;
				if(rank!=null) {
					m = Integer.parseInt(rank);
				}
				mApprovalRecord.setRank(m);
				mApprovalRecord.setDeadline(cursor.getString(cursor.getColumnIndex("stemOrChat")));
				mApprovalRecord.setOwnerName(cursor.getString(cursor.getColumnIndex("version")));
				mApprovalRecord.setOwnerId(cursor.getString(cursor.getColumnIndex("flowId")));
				mApprovalRecord.setOwnerPhone(cursor.getString(cursor.getColumnIndex("caseId")));
				mApprovalRecord.setOwnerEmail(cursor.getString(cursor.getColumnIndex("workItemId")));
				list.add(mApprovalRecord);

			}
			cursor.close();
		}
		DatabaseManager.getInstance().closeDatabase();
		return list;
	}

	/**
	 * Takes roomId first, unlike the other methods here, which take userId first. A null or empty
	 * roomId makes this a no-op that never opens the database; otherwise every row of that room
	 * and user is removed.
	 */
	public void deleteByRoom(String roomId, String userId) {
		if (roomId != null && roomId.length() > 0) {
			DatabaseManager.initialize(helper);
			database = DatabaseManager.getInstance().openDatabase();
			database.delete("TD_OFFICE", " roomid=? and userId=? ", new String[] { roomId, userId });
			DatabaseManager.getInstance().closeDatabase();
		}
	}
}
