/*
 * Stand-in for Afinal's AjaxCallBack (the library is not served on Maven Central):
 * onStart() on start, onSuccess(T) with the reply body, onFailure(Throwable,int,String)
 * on failure. Called on the main thread.
 */
package net.tsz.afinal.http;

/**
 * Afinal's AjaxCallBack also has progress(boolean, int) and onLoading(long, long) for transfer
 * progress; this class has neither, so no progress is ever reported.
 */
public abstract class AjaxCallBack<T> {

	public void onStart() {
	}

	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
