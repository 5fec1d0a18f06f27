/*
 * Parses a user-info reply into ApprovalItem entries and keeps the reply's serverTime and isUpdate
 * values. Keys go into setters with different names, for example compId into level and posName
 * into endDate, and readers must use the same mapping.
 */
package cn.melvotra.td.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import cn.melvotra.td.model.ApprovalItem;
import cn.melvotra.td.net.TypedJsonArray;
import cn.melvotra.td.net.TypedJsonObject;

public class UserInfoModel extends BaseModel {
	 /**
	  * Set from the reply on every parse, even when userInfo is empty.
	  */
	 private String isUpdate;
	private List users;
	private String serverTime;

	public UserInfoModel() {
		users = new ArrayList();
	}



	public String getIsUpdate() {
		return isUpdate;
	}



	/**
	 * Appends to users without clearing; a JSONException reaches the caller and entries already
	 * added stay.
	 */
	public void parseUserInfo(String resultJson) throws JSONException {
		TypedJsonObject allObject = new TypedJsonObject(resultJson);
		
		TypedJsonArray array = allObject.getTypedJsonArray("userInfo");
		// serverTime and isUpdate are read before the early return, so a reply with no users still
		// updates them.
		serverTime = allObject.getString("serverTime");
		isUpdate = allObject.getString("isUpdate");
		 // Null or empty userInfo returns here with no users added.
		 if(array==null||array.length()==0){
			   return ;
		   }
		for (int i = 0; i < array.length(); i++) {
			TypedJsonObject tempObject = array.getTypedJsonObject(i);
			ApprovalItem item = new ApprovalItem();
			item.setLevel(tempObject.getString("compId"));
			item.setLevelAdjustment(tempObject.getString("depId"));
			item.setSalary(tempObject.getString("depName"));
			item.setRemark(tempObject.getString("email"));
			item.setUserName(tempObject.getString("loginName"));
			item.setApproverName(tempObject.getString("phoneNum"));
			item.setComment(tempObject.getString("picture"));
			item.setEndDate(tempObject.getString("posName"));
			item.setEntryDate(tempObject.getString("posId"));
			item.setStatus(tempObject.getString("postName"));
			item.setStartDate(tempObject.getString("postId"));
			item.setPosition(tempObject.getString("userCnName"));
			item.setUserCode(tempObject.getString("userId"));
			item.setDepartment(tempObject.getString("sex"));
			users.add(item);

		}

	}

	public List getUsers() {
		return users;
	}



	public String getServerTime() {
		return serverTime;
	}
}
