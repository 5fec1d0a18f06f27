/*
 * Changes the login screen's state on the handler's thread, keyed by message code. Code 1 shows
 * the network hint, 4 the wrong-password hint, 2 clears the hint, and 5 retries as a forced login.
 * Codes 1 and 4 disable the login button and start a thread that sends 2 three seconds later, so
 * each hint clears itself. Other codes are ignored.
 */
package cn.melvotra.td.ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.melvotra.td.R;

class LoginStateHandler extends Handler {

	final LoginActivity activity;

	LoginStateHandler(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			activity.passwordInput.setCursorVisible(true);
			activity.usernameInput.setCursorVisible(true);
			activity.toastText.setText(R.string.hint_network);
			activity.toastView.setVisibility(View.VISIBLE);
			// Only the network hint is made clickable; code 4 leaves the toast's clickable state
			// as it was.
			activity.toastView.setClickable(true);
			activity.loadingDialog.setVisibility(View.GONE);
			activity.loginButton.setClickable(false);
			activity.loginButton.setFocusable(false);
			// This thread's later message 2 is what makes the button clickable again.
			new Thread(new LoginNetworkDelayTask(this)).start();
			break;
		case 2:
			activity.toastView.setVisibility(View.GONE);
			activity.loginButton.setClickable(true);
			activity.loginButton.setFocusable(true);
			break;
		case 4:
			activity.passwordInput.setCursorVisible(true);
			activity.usernameInput.setCursorVisible(true);
			activity.loadingDialog.setVisibility(View.GONE);
			activity.toastText.setText(R.string.hint_password_error);
			activity.toastView.setVisibility(View.VISIBLE);
			activity.loginButton.setClickable(false);
			activity.loginButton.setFocusable(false);
			new Thread(new LoginPasswordDelayTask(this)).start();
			break;
		case 5:
			// Sends the fields' text as it stands when code 5 is handled.
			activity.requestForceLogin(activity.usernameInput.getText().toString(), activity.passwordInput.getText().toString());
			break;
		}
	}

}
