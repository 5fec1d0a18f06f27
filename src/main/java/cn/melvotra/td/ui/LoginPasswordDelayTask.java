/*
 * Sleeps three seconds off the main thread after the wrong-password hint, then sends message 2 so
 * the hint clears and login reopens.
 */
package cn.melvotra.td.ui;

class LoginPasswordDelayTask implements Runnable {

	final LoginStateHandler handler;

	LoginPasswordDelayTask(LoginStateHandler handler) {
		this.handler = handler;
	}

	@Override
	public void run() {
		// 线程 --> 3 秒后执行
		try {
			Thread.sleep(3000);
			handler.activity.handler.sendEmptyMessage(2);
		} catch (InterruptedException e) {
			// An interrupt skips message 2.
			e.printStackTrace();
		}
	}

}
