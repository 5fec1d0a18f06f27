/*
 * Toast helpers. The text toasts share one static Toast and cancel the previous one before showing
 * a new one, so rapid calls replace earlier toasts instead of queueing. The wait toast builds a
 * centered custom view with an icon and a message and keeps no reference, so later calls do not
 * cancel it.
 */
package cn.melvotra.td.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.melvotra.td.R;
import cn.melvotra.td.application.BaseApplication;

public class ToastUtils {

	private static Toast toast;

	public static void showToast(int res_id) {
		showToastFor(res_id, 800);
	}

	private static void showToastFor(int res_id, int toastFor) {
		if (toast != null)
			toast.cancel();
		// The duration argument goes straight to makeText: 800 from showToast and 400 from
		// showShortToast.
		toast = Toast.makeText(BaseApplication.app, res_id, toastFor);
		toast.show();

	}

	public static void showWaitDialog(int resId, String msg, Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.dialog_wait, null);
		// 去掉圆圈
		ProgressBar progressBar = (ProgressBar) view
				.findViewById(R.id.public_progress);
		// The layout's spinner and second text line are hidden, leaving only the given drawable
		// and the message.
		progressBar.setVisibility(View.GONE);

		ImageView img = (ImageView) view.findViewById(R.id.public_progress_td);
		TextView textView = (TextView) view.findViewById(R.id.public_tv1);
		TextView textView2 = (TextView) view.findViewById(R.id.public_tv2);
		textView2.setVisibility(View.GONE);
		img.setImageDrawable(context.getResources().getDrawable(resId));
		textView.setText(msg);

		Toast toast = new Toast(context);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(view);
		toast.show();
	}

	public static void showToast(String msg) {
		showToastFor(msg, 800);
	}

	private static void showToastFor(String msg, int toastFor) {
		if (toast != null)
			toast.cancel();
		toast = Toast.makeText(BaseApplication.app, msg, toastFor);
		toast.show();
	}

	public static void showShortToast(String msg) {
		showToastFor(msg, 400);
	}

}
