/*
 * Builds FlowEvent objects from a JSON array reply, one per element, copying event time,
 * initiator, event name and flow id and, for most event names, the recipient. Events are appended
 * to a list that is never cleared.
 */
package cn.melvotra.td.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import cn.melvotra.td.model.FlowEvent;
import cn.melvotra.td.net.TypedJsonArray;
import cn.melvotra.td.net.TypedJsonObject;
import cn.melvotra.td.utils.log.DebugLog;

/**
 * Parses flow events into FlowEvent objects.
 */
public class FlowEventList extends BaseModel {

	/**
	 * List of FlowEvent objects, handed to callers as is through getEvents.
	 */
	private List events=new ArrayList();

	public List getEvents() {
		return events;
	}
    
    /**
     * Nothing is caught here: a JSONException reaches the caller, and events added before the bad
     * element remain in the list.
     */
    public void parseEvents(String resultJson) throws JSONException{
    	TypedJsonArray array = new TypedJsonArray(resultJson);
    	DebugLog.print("resultJson====="+array);
    	for(int i=0;i<array.length();i++){
    		FlowEvent flowEvent=new FlowEvent();
    		TypedJsonObject object = array.getTypedJsonObject(i);
    		String submitTime=object.getString("EVENTTIME");
    		String submitUser=object.getString("INITIATOR");
    		String flowType=object.getString("EVENT");
    		String flowId=object.getString("FLOWID");
    		// 发起、结案、终止的事件没有接收人
    		if(flowType.equals("发起")||flowType.equals("结案")||flowType.equals("终止")){
    			
    		}else{
    			// SENDEE is read only for other event types, so the three listed leave sendee
    			// unset.
    			String sendee=object.getString("SENDEE");
    			flowEvent.setSendee(sendee);
    		}
    		// These four fields are set for every event, whichever branch ran above.
    		flowEvent.setFlowId(flowId);
    		flowEvent.setEvent(flowType);
    		flowEvent.setInitiator(submitUser);
    		flowEvent.setEventTime(submitTime);
    		events.add(flowEvent);
    	}
    }
	
}
