/*
 * Parses each HTTP response body and turns it into a message for RequestManager's handler: what 0
 * carries resultData, what 1 carries a failing rspCode, and what 2 marks a transport failure. On
 * success it first stores any non-empty sessionId both in preferences under "sid" and on the
 * application, so later posts can send it as a cookie. Each instance keeps the request code of one
 * request, so results keep their code even when requests overlap.
 */
package cn.melvotra.td.net;

import android.text.TextUtils;

import cn.melvotra.td.application.PreferenceUtil;
import cn.melvotra.td.application.UserSessionApplication;
import cn.melvotra.td.utils.DialogUtils;
import cn.melvotra.td.utils.log.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

import net.tsz.afinal.http.AjaxCallBack;

class RequestCallback extends AjaxCallBack<Object> {

	final RequestManager requestManager;

	private final int requestCode;

	RequestCallback(RequestManager requestManager, int requestCode) {
		this.requestManager = requestManager;
		this.requestCode = requestCode;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onSuccess(Object t) {

		super.onSuccess(t);
		String result = t.toString();
		DebugLog.print("result:" + result);

		try {
			// A body that is not JSON, or that lacks rspCode, ends in the catch below, and the
			// listener gets no message at all.
			JSONObject resultObject = new JSONObject(result);
			String rspCode = resultObject.getString("rspCode");

			if (rspCode.equals(ResponseCodes.CODE_SUCCESS)) {

				String sid = "";
				// resultObject is a plain JSONObject, so a success response without a sessionId
				// key throws here and nothing is sent to the listener.
				sid = resultObject.getString("sessionId");
				if (!TextUtils.isEmpty(sid)) {
					PreferenceUtil.saveString("sid", sid);
					UserSessionApplication.appInstance.setSid(sid);
				} else {
					DebugLog.print("sid为空");
				}
				requestManager.handler.obtainMessage(0, requestCode, 0, resultObject.getString("resultData")).sendToTarget();
			}
			else if (rspCode.equals(ResponseCodes.CODE_B0012)) {
				try {
					DialogUtils.showForcedOfflineDialog(requestManager.context);
				} catch (Exception e) {
					DebugLog.print(e.toString());
				}
			} else {
				requestManager.handler.obtainMessage(1, requestCode, 0, rspCode).sendToTarget();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onFailure(Throwable t, int errorNo, String strMsg) {
		super.onFailure(t, errorNo, strMsg);
		DebugLog.print("onFailure------" + errorNo);
		// No body or code travels with a transport failure; arg1 still holds the request code.
		requestManager.handler.obtainMessage(2, requestCode, 0, null)
				.sendToTarget();
	}

}
