/*
 * Converts user records from a server reply into ApprovalItem contacts held in one list. The JSON
 * keys go into setters whose names differ from them, for example picture into comment and phoneNum
 * into approverName, so readers of these items must use the same mapping. parseContacts takes the
 * whole reply text and also stores its description, while parseContactArray takes an array already
 * extracted and fills fewer fields. Both append to the same list without clearing it.
 */
package cn.melvotra.td.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.melvotra.td.application.PreferenceUtil;
import cn.melvotra.td.model.ApprovalItem;
import cn.melvotra.td.net.TypedJsonObject;

public class ContactList extends BaseModel {

	/**
	 * 用户列表
	 */
	private List contacts;

	public ContactList() {
		contacts = new ArrayList();
	}

	public List getContacts() {
		return contacts;
	}

	public void parseContacts(String resultJson) {
		try {
			TypedJsonObject object = new TypedJsonObject(resultJson);
			String description = object.getString("description");
			// The description is saved before the list is read, so it is kept even if a later
			// element fails.
			PreferenceUtil.saveString("description", description);
			JSONArray array = object.getJSONArray("list");
			// A JSONException on any element ends the whole loop; contacts added before it stay in
			// the list.
			for (int i = 0; i < array.length(); i++) {
				JSONObject tempObject = array.getJSONObject(i);
				ApprovalItem item = new ApprovalItem();
				item.setComment(tempObject.getString("picture"));
				item.setSalary(tempObject.getString("depName"));
				item.setUserName(tempObject.getString("loginName"));
				item.setRemark(tempObject.getString("email"));
				item.setDepartment(tempObject.getString("sex"));
				item.setApproverName(tempObject.getString("phoneNum"));
				item.setUserCode(tempObject.getString("userId"));
				item.setPosition(tempObject.getString("userCnName"));
				// Every contact carries the shared description, and fullName gets isDele;
				// parseContactArray sets neither.
				item.setAttendanceNote(description);
				item.setFullName(tempObject.getString("isDele"));
				contacts.add(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public void parseContactArray(JSONArray array) {

		for (int i = 0; i < array.length(); i++) {
			// The try sits inside the loop, so an element with a missing key is skipped and the
			// rest are still parsed; because add comes last, a half-filled item is never added.
			try {
				JSONObject tempObject = array.getJSONObject(i);
				ApprovalItem item = new ApprovalItem();
				item.setComment(tempObject.getString("picture"));
				item.setSalary(tempObject.getString("depName"));
				item.setUserName(tempObject.getString("loginName"));
				item.setRemark(tempObject.getString("email"));
				item.setDepartment(tempObject.getString("sex"));
				item.setApproverName(tempObject.getString("phoneNum"));
				item.setUserCode(tempObject.getString("userId"));
				item.setPosition(tempObject.getString("userCnName"));
				contacts.add(item);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
