/*
 * Turns a chat-history reply into WorkOrder messages and keeps the reply's "inside" value. Each
 * element of the reply's "list" array carries sender data on the outer object and a "body" string
 * that is itself JSON holding the chat fields, so every element is decoded twice. The sender id is
 * compared with the session user id to choose the tag. Messages are appended to one list that is
 * never cleared, so repeated calls accumulate.
 */
package cn.melvotra.td.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.melvotra.td.application.UserSessionApplication;
import cn.melvotra.td.model.WorkOrder;
import cn.melvotra.td.net.TypedJsonObject;

public class ChatMessageList extends BaseModel {
	private String inside;

	/**
	 * List of WorkOrder objects, filled only by parseChatMessages; the getter returns this same
	 * list.
	 */
	private List messages;

	public ChatMessageList() {
		messages = new ArrayList();
	}

	public String getInside() {
		return inside;
	}

	public void setInside(String inside) {
		this.inside = inside;
	}

	public List getMessages() {
		return messages;
	}

	/**
	 * Any JSONException, from the reply or from one element, stops the loop; messages added before
	 * the failing element stay in the list.
	 */
	public void parseChatMessages(String resultJson) {

		try {
			TypedJsonObject tempObject = new TypedJsonObject(resultJson);
			setInside(tempObject.getString("inside"));

			JSONArray tempArray = tempObject.getJSONArray("list");

			if (tempArray != null) {

				for (int j = 0; j < tempArray.length(); j++) {

					JSONObject eachObject = tempArray.getJSONObject(j);
					String body = eachObject.getString("body");
					body = body.replaceAll("/'", "'"); // 把 /' 还原成 '


					// The unescaped body must decode to a JSON object, otherwise the exception
					// ends the whole parse, not just this element.
					JSONObject curObject = new JSONObject(body);


					String userID = eachObject.getString("userId");
					String stemOrChat = curObject.getString("stemOrChat");
					String typeChat = curObject.getString("typeChat");
					String tag = "";
					// Messages whose userId matches the session user id are tagged OUT, all others
					// IN.
					if (userID.equals(UserSessionApplication.appInstance.getCurrentUserId())) {
						tag = "OUT";
					} else {
						tag = "IN";
					}
					// Arguments are positional and must follow the WorkOrder constructor's order:
					// avatar fills two slots, a fixed "1" comes just before msgId, and the empty
					// strings leave their slots blank.
					WorkOrder currentMessage = new WorkOrder(curObject.getString("serverTime"), stemOrChat,
							eachObject.getString("roomName"), eachObject.getString("loginName"), "",
							userID, eachObject.getString("userCnName"),
							curObject.getString("contentChat"), eachObject.getString("time"), tag, "",
							curObject.getString("avatar"), "", "", "", "",
							typeChat, curObject.getString("avatar"), "1",
						 curObject.getString("msgId"));

					// stem 消息：operator 置为 MIDDLE，stemState 存入 tagTwo
					if (stemOrChat.equals("stem")) {
						currentMessage.operator = "MIDDLE";
						currentMessage.tagTwo = curObject
								.getString("stemState");
					}

					// ivPath is optional; without it, reason keeps whatever the constructor left
					// there.
					if (curObject.has("ivPath")) {
						currentMessage.reason = curObject.optString("ivPath");
					}
					messages.add(currentMessage);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

}
