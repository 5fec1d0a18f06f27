/*
 * After two seconds on a worker thread, sends message 1 to the login activity's handler, then
 * cancels loginTimer, whose task sends that same message.
 */
package cn.melvotra.td.ui;

class LoginSplashRunnable implements Runnable {

	final LoginActivity activity;
	
	LoginSplashRunnable(LoginActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		try {
			Thread.sleep(2000);
			activity.handler.sendEmptyMessage(1);
			activity.loginTimer.cancel();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

}
