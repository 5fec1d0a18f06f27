/*
 * Stand-in for Afinal's AjaxCallBack (the library is not served on Maven Central),
 * under the obfuscated name the app calls: a() on start, a(Object) with the reply
 * body, a(Throwable,int,String) on failure. Called on the main thread.
 */
package net.tsz.afinal.e;

public class a_2 {

	public void a() {
	}

	public void a(Object t) {
	}

	public void a(Throwable t, int errorNo, String strMsg) {
	}
}
