/*
 * Builds the conversation list from a JSON array reply, turning each element of type "1" (a
 * conversation) or "2" (a flow) into an ApprovalRecord with its members as ApprovalItem entries;
 * elements of any other type are skipped. Both branches take the same steps: decode the nested
 * body, check by msgId whether the message is already stored, and for a new one stamp a version,
 * possibly mark the room new in the office table and set the NewsRed preference. They then read
 * state, content, time and members. Flow records also carry version, flowId, caseId, id and their
 * first member as creator.
 */
package cn.melvotra.td.data;

import android.content.Context;
import android.text.TextUtils;

import cn.melvotra.td.application.BaseApplication;
import cn.melvotra.td.application.PreferenceUtil;
import cn.melvotra.td.application.UserSessionApplication;
import cn.melvotra.td.dao.chat.MessageDao;
import cn.melvotra.td.dao.chat.OfficeDao;
import cn.melvotra.td.model.ApprovalItem;
import cn.melvotra.td.model.ApprovalRecord;
import cn.melvotra.td.net.TypedJsonArray;
import cn.melvotra.td.net.TypedJsonObject;
import cn.melvotra.td.office.OfficeItem;
import cn.melvotra.td.utils.TimeFormatUtils;
import cn.melvotra.td.utils.log.DebugLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会话与流程的消息列表
 */
public class MessageList extends BaseModel {

	/**
	 * Records are appended in reply order and the list is never cleared, so repeated calls
	 * accumulate.
	 */
	private LinkedList messages;

	private List userList;
	/**
	 * Passed to MessageDao and OfficeDao; the no-argument constructor leaves it null.
	 */
	private Context context;

	public MessageList() {
		messages = new LinkedList();
		userList = new ArrayList();
	}

	public MessageList(Context c) {
		messages = new LinkedList();
		this.context = c;
		userList = new ArrayList();
	}

	public LinkedList getMessages() {
		return messages;
	}

	/**
	 * A JSONException, or a NumberFormatException from the time fields, reaches the caller and
	 * stops the loop; records added before it stay in the list.
	 */
	public void parseMessages(String resultJson) throws JSONException {

		TypedJsonArray jsonArray = new TypedJsonArray(resultJson);
		for (int i = 0; i < jsonArray.length(); i++) {
			TypedJsonObject temp = jsonArray.getTypedJsonObject(i);

			String currentType = temp.getString("type");
			DebugLog.print(" 全部的type==============" + currentType);
			if (currentType.equals("1")) {
				DebugLog.print(" 会话type==============" + currentType);
				ApprovalRecord record = new ApprovalRecord();
				record.setFormCode(temp.getString("description"));
				record.setCategory(temp.getString("roomName"));
				// endDate gets the session's login name.
				record.setEndDate(UserSessionApplication.appInstance.getLoginName());
				record.setPriority(temp.getString("type"));
				// body 本身又是一段 json，需要再解析一次
				String bodyStr = temp.getString("body");
				// emptyBody later forces stage "0" and status "". The default body's msgId is "",
				// so markNew is skipped for it.
				boolean emptyBody = false;

				TypedJsonObject tempBody;
				if (TextUtils.isEmpty(bodyStr)) { // body 为空时用默认的消息体
					// The default body holds every key read below, so it parses like a real body
					// but with empty values.
					bodyStr = "{\"msgId\":\"\",\"contentChat\":\"\",\"avatar\":\"\",\"depPostName\":\"\",\"stemOrChat\":\"chat\",\"typeChat\":\"text\",\"chatOrPush\":\"chat\", \"serverTime\":\"\"}";
					emptyBody = true;
				}
				tempBody = new TypedJsonObject(bodyStr);
				record.setTitle(tempBody.getString("depPostName"));
				record.setDeadline(tempBody.getString("stemOrChat"));

				MessageDao dao = new MessageDao(context);
				boolean ifExtis = dao.exists(UserSessionApplication.appInstance.getCurrentUserId(),
						tempBody.getString("msgId"));// 查询该消息是否已存在
				// Messages already stored skip only the block below; they are still built and
				// added, just without a version.
				if (ifExtis == true) {
					DebugLog.print("消息已经存在，则去更新");
				} else {
					DebugLog.print("消息不存在，则去插入");

					// The version is the current time in milliseconds, marking when this client
					// first saw the message.
					record.setVersion(new Date().getTime() + "");
					OfficeDao officeDao = new OfficeDao(context);
					List<OfficeItem> officeList = officeDao.queryByRoom(
							UserSessionApplication.appInstance.getCurrentUserId(),
							temp.getString("roomName"));
					// Looks only at the first row for the room. Its longtime must be a millisecond
					// number, or Long.parseLong throws NumberFormatException.
					if (officeList.size() > 0 && officeList.get(0).getContent() != null
							&& officeList.get(0).getLongTime() != null) {
						// Example: a stored time of "1000" is below any current time, so the room
						// is marked new when msgId is non-empty.
						String curTime = new Date().getTime() + ""; // 当前时间的时间戳
						String oldTime = officeList.get(0).getLongTime();

						// Both values are compared as long, since comparing the digit strings
						// directly would misorder numbers of different length.
						if (Long.parseLong(curTime) > Long.parseLong(oldTime)) {

							if (tempBody.getString("msgId") != null
									&& !tempBody.getString("msgId").equals("")) {
								officeDao.markNew(
										UserSessionApplication.appInstance
												.getCurrentUserId(),
										temp.getString("roomName"));
							}

						}
					}

					// 有网络且状态为 1 时标记新消息红点
					if (BaseApplication.app.isNetworkReady()) {
						// NewsRed is set only when the network is ready and state is "1"; nothing
						// here clears it.
						if (temp.getString("state").equals("1")) {
							PreferenceUtil.saveString("NewsRed", "1");
						}
					}
				}

				// An empty body always gets stage "0", whatever state the reply sends.
				if (emptyBody) {
					record.setStage("0");
				} else {
					record.setStage(temp.getString("state"));
				}

				if (emptyBody) {
					record.setStatus("");
				} else {
					// The body is parsed again after turning /' back into ', so contentChat comes
					// from the unescaped text while the fields above came from the raw text.
					TypedJsonObject jsonObj_contentChat = new TypedJsonObject(
							bodyStr.replaceAll("/'", "'"));
					record.setStatus(jsonObj_contentChat
							.getString("contentChat"));
				}

				record.setAttachments(temp.getString("chatType"));
				record.setAmount(UserSessionApplication.appInstance.getCurrentUserId());

				// 时间戳转换
				record.setDepartment(TimeFormatUtils.formatRelativeTime(new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(temp.getString("logTime")))), false));
				record.setStartDate(temp.getString("logTime"));// 时间戳

				// canChange must be an integer, or getInt throws.
				record.setRank(temp.getInt("canChange"));

				// Conversation records fill the four owner fields with the text "null", where flow
				// records store version, flowId, caseId and id.
				record.setOwnerName("null");
				record.setOwnerId("null");
				record.setOwnerPhone("null");
				record.setOwnerEmail("null");

				JSONArray userJsonArray = temp.getJSONArray("userList");
				// This local list shadows the field of the same name, so each record gets its own
				// member list.
				List userList = new ArrayList();

				// Example: a userList of three entries gives remark "3", and each member sets
				// comment to "null".
				record.setRemark(userJsonArray.length() + ""); // 成员人数
				for (int j = 0; j < userJsonArray.length(); j++) {
					JSONObject tempUser = userJsonArray.getJSONObject(j);
					ApprovalItem item = new ApprovalItem();
					item.setPosition(tempUser.getString("userCnName"));
					item.setComment(tempUser.getString("picture"));
					item.setDepartment(tempUser.getString("sex"));
					item.setUserCode(tempUser.getString("userId"));
					// With two members, comment ends as the id of the last member that differs
					// from the session's user id, and stays unset if none does. Any other nonzero count sets
					// "null". Zero members leaves it unset.
					if (userJsonArray.length() == 2) { // 单聊
						if (!tempUser.getString("userId").equals(
								UserSessionApplication.appInstance.getCurrentUserId())) {
							record.setComment(tempUser.getString("userId")); // 存的对方的Id
						}
					} else {
						record.setComment("null"); // 用这个判断是群聊
					}
					userList.add(item);
				}
				record.setItems(userList);
				messages.add(record);

			} else if (currentType.equals("2")) {

				DebugLog.print("流程执行了String type " + temp.getString("type"));
				ApprovalRecord record = new ApprovalRecord();
				record.setFormCode(temp.getString("description"));
				record.setCategory(temp.getString("roomName"));
				record.setEndDate(UserSessionApplication.appInstance.getLoginName());
				record.setPriority(temp.getString("type"));

				// body 本身又是一段 json，需要再解析一次
				String bodyStr = temp.getString("body");
				// emptyBody has the same effect as in the conversation branch: stage "0", status
				// "", and no markNew since the default msgId is empty.
				boolean emptyBody = false;
				TypedJsonObject tempBody;
				if (TextUtils.isEmpty(bodyStr)) { // body 为空时用默认的消息体
					bodyStr = "{\"msgId\":\"\",\"contentChat\":\"\",\"avatar\":\"\",\"depPostName\":\"\",\"stemOrChat\":\"chat\",\"typeChat\":\"text\",\"chatOrPush\":\"chat\", \"serverTime\":\"\"}";
					emptyBody = true;
				}
				tempBody = new TypedJsonObject(bodyStr);

				record.setTitle(tempBody.getString("depPostName"));
				record.setDeadline(tempBody.getString("stemOrChat"));

				MessageDao dao = new MessageDao(context);
				boolean ifExtis = dao.exists(UserSessionApplication.appInstance.getCurrentUserId(),
						tempBody.getString("msgId"));// 查询该消息是否已存在
				if (ifExtis == true) {
					DebugLog.print("消息已经存在，则去更新");
				} else {
					DebugLog.print("消息不存在，则去插入");

					record.setVersion(new Date().getTime() + "");
					OfficeDao officeDao = new OfficeDao(context);
					List<OfficeItem> officeList = officeDao.queryByRoom(
							UserSessionApplication.appInstance.getCurrentUserId(),
							temp.getString("roomName"));

					if (officeList.size() > 0 && officeList.get(0).getContent() != null
							&& officeList.get(0).getLongTime() != null) {
						String curTime = new Date().getTime() + ""; // 当前时间的时间戳
						String oldTime = officeList.get(0).getLongTime();

						if (Long.parseLong(curTime) > Long.parseLong(oldTime)) {

							if (tempBody.getString("msgId") != null
									&& !tempBody.getString("msgId").equals("")) {
								officeDao.markNew(
										UserSessionApplication.appInstance
												.getCurrentUserId(),
										temp.getString("roomName"));
							}

						}
					}

					// 有网络且状态为 1 时标记新消息红点
					if (BaseApplication.app.isNetworkReady()) {
						if (temp.getString("state").equals("1")) {
							PreferenceUtil.saveString("NewsRed", "1");
						}
					}
				}

				if (emptyBody) {
					record.setStage("0");
				} else {
					record.setStage(temp.getString("state"));
				}

				if (emptyBody) {

					record.setStatus("");
				} else {

					TypedJsonObject jsonObj_contentChat = new TypedJsonObject(
							bodyStr.replaceAll("/'", "'"));
					record.setStatus(jsonObj_contentChat
							.getString("contentChat"));
				}

				record.setAttachments(temp.getString("chatType"));
				record.setAmount(UserSessionApplication.appInstance.getCurrentUserId());

				// 时间戳转换
				record.setDepartment(TimeFormatUtils.formatRelativeTime(new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(temp.getString("logTime")))), false));
				record.setStartDate(temp.getString("logTime"));// 时间戳

				record.setRank(temp.getInt("canChange"));

				// version, flowId, caseId and id must all be present in flow elements, or the
				// parse stops.
				record.setOwnerName(temp.getString("version"));
				record.setOwnerId(temp.getString("flowId"));
				record.setOwnerPhone(temp.getString("caseId"));
				record.setOwnerEmail(temp.getString("id"));

				JSONArray userJsonArray = temp.getJSONArray("userList");
				List userList = new ArrayList();

				record.setRemark(userJsonArray.length() + ""); // 成员人数

				for (int j = 0; j < userJsonArray.length(); j++) {
					JSONObject tempUser = userJsonArray.getJSONObject(j);
					ApprovalItem item = new ApprovalItem();
					// The first member listed becomes the creator; an empty userList leaves it
					// unset.
					if(j==0){
						record.setCreatedBy(tempUser.getString("userId"));
					}
					item.setPosition(tempUser.getString("userCnName"));
					item.setComment(tempUser.getString("picture"));
					item.setDepartment(tempUser.getString("sex"));
					item.setUserCode(tempUser.getString("userId"));
					// Same two-member rule as the conversation branch: comment becomes the other
					// member's id, and "null" for any other nonzero size.
					if (userJsonArray.length() == 2) { // 单聊
						if (!tempUser.getString("userId").equals(
								UserSessionApplication.appInstance.getCurrentUserId())) {
							record.setComment(tempUser.getString("userId")); // 存的对方的Id
						}
					} else {
						record.setComment("null"); // 用这个判断是群聊
					}
					userList.add(item);
				}
				record.setItems(userList);
				// Added only after its member loop, so a failure there leaves this record out.
				messages.add(record);

			}

		}
	}
}
