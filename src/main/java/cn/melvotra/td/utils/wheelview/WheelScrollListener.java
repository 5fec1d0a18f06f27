/*
 * Callbacks fired from WheelView's touch handling: started when a finger goes down, finished when
 * it goes up or the gesture is cancelled.
 */
package cn.melvotra.td.utils.wheelview;

/**
 * Told when the user starts and stops turning a WheelView.
 */
public interface WheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
