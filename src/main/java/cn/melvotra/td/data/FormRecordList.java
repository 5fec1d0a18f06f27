/*
 * Parses a JSON array of submitted form records into FormRecord groups, each holding its submit
 * time, creator, flow table type and a list of ColumnLabel name/value pairs taken from its
 * formData array.
 */
package cn.melvotra.td.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.melvotra.td.model.ColumnLabel;
import cn.melvotra.td.model.FormRecord;
import cn.melvotra.td.net.TypedJsonArray;
import cn.melvotra.td.net.TypedJsonObject;

public class FormRecordList extends BaseModel {

	private List records=new ArrayList();
	
	public List getRecords() {
		return records;
	}
	
	public void parseRecords(String resultJson) throws JSONException{
		// Clearing first makes each call replace the previous result; if parsing then fails, the
		// list holds only the records finished before the error.
		records.clear();
		TypedJsonArray array = new TypedJsonArray(resultJson);
		for(int i=0;i<array.length();i++){
			FormRecord group=new FormRecord();
    		TypedJsonObject object = array.getTypedJsonObject(i);
    		String submitTime=object.getString("submitTime");
    		String submitUser=object.getString("createUser");
    		String flowType=object.getString("flowTableType");
    		group.setSubmitTime(submitTime);
    		group.setCreateUser(submitUser);
    		group.setFlowTableType(flowType);
    		// Every record needs a formData array; an empty one gives the group an empty item
    		// list.
    		JSONArray jsonArray = object.getJSONArray("formData");
    		List items=new ArrayList();
    		for(int j=0;j<jsonArray.length();j++){
    			ColumnLabel label=new ColumnLabel();
    			JSONObject jsObject = jsonArray.getJSONObject(j);
    			String value=jsObject.getString("FIELDVALUE");
    			label.setLabel(jsObject.getString("FIELDNAME"));
    			// Label comes from FIELDNAME and value from FIELDVALUE, kept in array order.
    			label.setValue(value);
    			items.add(label);
    		}
    		group.setItems(items);
			records.add(group);
		}
	}
}
