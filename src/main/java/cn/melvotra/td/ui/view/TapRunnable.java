/*
 * Acts on the DesignerView it holds: it zeroes dragCount, then sends empty message 0 through
 * callbackHandler, so the handler already sees a zero count.
 */
package cn.melvotra.td.ui.view;

/**
 * Tap action posted 30 ms after release: clears dragCount and posts message 0.
 */
public class TapRunnable implements Runnable {

	final DesignerView designerView;

	public TapRunnable(DesignerView designerView) {
		this.designerView = designerView;

	}

	@Override
	public void run() {

		designerView.dragCount = 0;

		designerView.callbackHandler
				.sendEmptyMessage(0);
	}

}
