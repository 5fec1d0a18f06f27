/*
 * JSONObject whose getString turns a null value into an empty string, and whose nested objects and
 * arrays come back as TypedJsonObject and TypedJsonArray copies, so the same rule holds at every
 * depth.
 */
package cn.melvotra.td.net;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TypedJsonObject extends JSONObject {
	
	public TypedJsonObject() {
		super();
	}
	
	public TypedJsonObject(String str) throws JSONException {
		super(str);
	}
	
	public TypedJsonArray getTypedJsonArray(String key) {
		// A missing or non-array key gives an empty array; null is returned only if parsing the
		// copy throws.
		TypedJsonArray list = null;
		try {
			JSONArray array = super.optJSONArray(key);
			if (array != null) {
				list = new TypedJsonArray(array.toString());
			}else{
				list=new TypedJsonArray();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * A missing key throws JSONException, as in plain JSONObject.
	 */
	public TypedJsonObject getTypedJsonObject(String name) throws JSONException {
		JSONObject object = super.getJSONObject(name);
		return new TypedJsonObject(object.toString());
	}
	
	@Override
	public JSONObject getJSONObject(String name) throws JSONException {
		return getTypedJsonObject(name);
	}
	
	// Returns "" for an empty key or a null value instead of "null".
	@Override
	public String getString(String name) throws JSONException {
		// With a null or empty name there is no lookup and "" is returned.
		Object object="";
		if (name != null && name.length() > 0){
			// A key that is absent still throws JSONException, because get is used.
			object=this.get(name);
			// A JSON null and the string "null" both become ""; other values use toString, so the
			// number 5 gives "5".
			if(object==null || object.toString().equals("null")){
				object="";
			}
		}		
		return object.toString(); 
	}
	
}
