/*
 * Delivers RequestCallback's messages to the manager's ResultCallback on the thread of the Looper
 * it was built on. The what value picks the callback, and arg1 always carries the request code.
 */
package cn.melvotra.td.net;

import android.os.Handler;
import android.os.Message;

import cn.melvotra.td.utils.log.DebugLog;

class RequestHandler extends Handler {

	final RequestManager requestManager;

	RequestHandler(RequestManager requestManager) {
		this.requestManager = requestManager;
	}

	// what: 0 = success, 1 = error code from the server, 2 = network failure.
	@Override
	public void handleMessage(final Message msg) {
		if (msg.what == 0) {
			DebugLog.print("请求成功");
			// listener must have been set through setListener before the response arrives, or this
			// throws NullPointerException.
			requestManager.listener.onSuccess(msg.arg1, (String) msg.obj);
		} else if (msg.what == 1) {
			DebugLog.print("请求失败");
			String messageString = (String) msg.obj;
			if (messageString.equals(ResponseCodes.CODE_DUPLICATE)) {
			} else if (messageString.equals(ResponseCodes.CODE_B0001)) {
			} else if (messageString.equals(ResponseCodes.CODE_B0010)) {
			} else if (messageString.equals(ResponseCodes.CODE_B0009)) {
			}
			// Every non-success code, including the ones tested above, ends up here with the
			// rspCode as message.
			requestManager.listener.onFailure(msg.arg1, (String) msg.obj);
		} else if (msg.what == 2) {
			DebugLog.print("网络不通");
			// A network failure reaches the listener only as onFinish, with no code.
			requestManager.listener.onFinish();
		}
	}
}
