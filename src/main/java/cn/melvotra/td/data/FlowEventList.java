package cn.melvotra.td.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import cn.melvotra.td.model.EmployeeInfo;
import cn.melvotra.td.net.TypedJsonArray;
import cn.melvotra.td.net.TypedJsonObject;
import cn.melvotra.td.utils.log.DebugLog;

/**
 * Parses flow events into EmployeeInfo objects. Field slots hold other data: name=FLOWID,
 * phone=EVENT, department=INITIATOR, code=EVENTTIME, position=SENDEE.
 */
public class FlowEventList extends BaseModel {

	private List events=new ArrayList();

	public List getEvents() {
		return events;
	}
    
    /**
     * Appends to events without clearing, so repeated calls accumulate.
     */
    public void parseEvents(String resultJson) throws JSONException{
    	TypedJsonArray array = new TypedJsonArray(resultJson);
    	DebugLog.print("resultJson====="+array);
    	for(int i=0;i<array.length();i++){
    		EmployeeInfo employee=new EmployeeInfo();
    		TypedJsonObject object = array.getTypedJsonObject(i);
    		String submitTime=object.getString("EVENTTIME");
    		String submitUser=object.getString("INITIATOR");
    		String flowType=object.getString("EVENT");
    		String flowId=object.getString("FLOWID");
    		// 发起、结案、终止的事件没有接收人
    		if(flowType.equals("发起")||flowType.equals("结案")||flowType.equals("终止")){
    			
    		}else{
    			// SENDEE is read only for other event types, so the three listed leave position
    			// unset.
    			String sendee=object.getString("SENDEE");
    			employee.setPosition(sendee);
    		}
    		employee.setName(flowId);
    		employee.setPhone(flowType);
    		employee.setDepartment(submitUser);
    		employee.setCode(submitTime);
    		events.add(employee);
    	}
    }
	
}
