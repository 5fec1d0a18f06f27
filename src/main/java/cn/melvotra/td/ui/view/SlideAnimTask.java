/*
 * Slides the designer's container horizontally by stepping its left margin. onPreExecute picks the
 * direction from dragAllowed and flips that flag. The background loop publishes a margin every 100
 * ms, and onProgressUpdate applies it on the UI thread.
 */
package cn.melvotra.td.ui.view;

import android.os.AsyncTask;
import android.widget.RelativeLayout;

class SlideAnimTask extends AsyncTask<Void, Integer, Void> {

	private int startOffset;

	final DesignerView designerView;

	SlideAnimTask(DesignerView designerView) {

		this.designerView = designerView;
	}

	@Override
	protected void onPreExecute() {
		// If dragging was allowed, the container slides from 0 toward -nodeWidth. Otherwise it
		// starts hidden and slides in, and it is re-added so it becomes the last, topmost child.
		if (designerView.dragAllowed) {
			startOffset = 0;
			DesignerView.slideStep = -100;
		} else {

			startOffset = -DesignerView.nodeWidth;

			DesignerView.slideStep = 100;

			designerView.removeView(designerView.container);

			designerView.addView(designerView.container);

		}
		designerView.dragAllowed = !designerView.dragAllowed;
	}

	@Override
	protected Void doInBackground(Void... params) {
		return animate(params);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		updateMargin(values);
	}

	@Override
	protected void onPostExecute(Void result) {
		onAnimationFinished(result);
	}

	protected void updateMargin(Integer... values) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) designerView.container
				.getLayoutParams();
		params.leftMargin = values[0];
		params.width = DesignerView.nodeWidth;
		designerView.container.setLayoutParams(params);
	}

	protected void onAnimationFinished(Void result) {
	};

	protected Void animate(Void... params) {
		// With nodeWidth 250 and step -100, the loop publishes 0, -100 and -200; then -300 is
		// clamped to -250. With step +100 from -250 it publishes -250, -150 and -50; then 50 is
		// clamped to 0.
		for (int i = startOffset; i < DesignerView.nodeWidth; i = i
				+ DesignerView.slideStep) {

			if (i < -DesignerView.nodeWidth) {

				publishProgress(-DesignerView.nodeWidth);
				break;
			}

			if (i > 0) {

				publishProgress(0);
				break;
			}

			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			publishProgress(i);
		}
		return null;
	}

}
