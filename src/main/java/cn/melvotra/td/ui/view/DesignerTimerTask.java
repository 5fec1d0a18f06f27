/*
 * A timer task that, once the designer view is initialized, sends message 2 to its callback
 * handler and cancels the refresh timer.
 */
package cn.melvotra.td.ui.view;

import java.util.TimerTask;

class DesignerTimerTask extends TimerTask {

	final DesignerView designerView;

	DesignerTimerTask(DesignerView designerView) {

		this.designerView = designerView;
	}

	@Override
	public void run() {

		if (designerView.initialized) {

			designerView.callbackHandler
					.sendEmptyMessage(2);
			designerView.refreshTimer.cancel();
		}
	}
}
