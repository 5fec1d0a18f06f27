/*
 * JSONArray whose getJSONObject returns a TypedJsonObject, so objects read from it use that
 * class's null-to-empty getString.
 */
package cn.melvotra.td.net;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TypedJsonArray extends JSONArray {
	
	public TypedJsonArray() {
		super();
	}
	
	public TypedJsonArray(String str) throws JSONException {
		super(str);
	}
	
	public TypedJsonObject getTypedJsonObject(int index) throws JSONException {
		// The object is printed and parsed again, so the result is a new copy and changes to it do
		// not reach this array.
		JSONObject object = super.getJSONObject(index);
		return new TypedJsonObject(object.toString());
	}
	
	/**
	 * The override sends all plain getJSONObject calls through the typed copy as well.
	 */
	@Override
	public JSONObject getJSONObject(int index) throws JSONException {
		return getTypedJsonObject(index);
	}
	
}
