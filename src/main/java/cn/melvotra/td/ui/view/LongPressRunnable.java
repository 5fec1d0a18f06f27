/*
 * Runs as the long-press action: it resets the view's drag count and sends message 1 to the
 * callback handler.
 */
package cn.melvotra.td.ui.view;

public class LongPressRunnable implements Runnable {

	final DesignerView designerView;

	public LongPressRunnable(DesignerView designerView) {

		this.designerView = designerView;

	}

	@Override
	public void run() {

		designerView.dragCount = 0;

		designerView.callbackHandler
				.sendEmptyMessage(1);

	}

}
