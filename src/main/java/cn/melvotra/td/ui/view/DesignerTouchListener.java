package cn.melvotra.td.ui.view;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import cn.melvotra.td.R;
import cn.melvotra.td.utils.ToastUtils;
import cn.melvotra.td.utils.log.DebugLog;

import java.util.Calendar;

/**
 * Touch handler for the designer canvas. All gesture state lives on the DesignerView, and every
 * event is consumed because it always returns true.
 */
class DesignerTouchListener implements View.OnTouchListener {

	final DesignerView view;

	DesignerTouchListener(DesignerView view) {

		this.view = view;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		switch (event.getAction()) {

		case MotionEvent.ACTION_MOVE:

			DebugLog.print("ACTION_MOVE");

			// Any move clears the tap counter that ACTION_DOWN increments.
			view.dragCount = 0;
			view.lastX = event.getX();
			view.lastY = event.getY();

			view.offsetDx = event.getX() - view.touchDownX;
			view.offsetDy = event.getY() - view.touchDownY;

			DebugLog.print("offsetX=" + view.offsetDx);
			DebugLog.print("offsetY=" + view.offsetDy);

			// Once either offset from the down point exceeds 10 in any direction, the pending
			// long-press callback is cancelled.
			if (Math.abs(view.offsetDx) > 10 || Math.abs(view.offsetDy) > 10) {

				view.handler.removeCallbacks(view.longPressTask);
			}

			if (view.selectedNode != null) {
				view.updateLinePositions();
			}

			break;

		case MotionEvent.ACTION_DOWN:

			DebugLog.print("ACTION_DOWN");

			view.touchDownX = event.getX();
			view.touchDownY = event.getY();
			view.lastTouchTime = Calendar.getInstance().getTimeInMillis();
			view.dragCount = view.dragCount + 1;

			if (view.tapTask != null) {
				view.handler.removeCallbacks(view.tapTask);
			}

			// A fresh long-press runnable fires after 400 ms unless a move or a quick release
			// removes it. The same 400 ms is the tap window in ACTION_UP.
			view.longPressTask = new LongPressRunnable(view);
			view.handler.postDelayed(view.longPressTask, 400);

			// In state 1000 with dragging allowed, any selected node is removed first. A press
			// inside the top-left nodeSize square then creates a new node to drag.
			if (view.dragAllowed && view.state == 1000) {

				if (view.selectedNode != null) {

					view.removeView(view.selectedNode);
					view.selectedNode = null;
				}

				if (view.touchDownX < NodeView.nodeSize
						&& view.touchDownY < NodeView.nodeSize
						&& view.dragAllowed) {

					DesignerView.editMode = 100;

					view.selectedNode = new NodeView(view.context);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							NodeView.nodeSize, NodeView.nodeSize);
					view.selectedNode.setLayoutParams(params);
					view.addView(view.selectedNode);
				}

				DesignerView.editMode = 100;
			}

			// In state 1001 the cell under the first finger goes into view.endPoint. The second
			// finger's cell, in ACTION_POINTER_2_DOWN, gives the other end of the link.
			if (view.state == 1001) {

				Point startPoint = new Point((int) view.touchDownX,
						(int) view.touchDownY);

				view.endPoint = view.getNodePoint(startPoint);

			}

			break;

		case MotionEvent.ACTION_UP:

			DebugLog.print("ACTION_UP");

			view.lastX = event.getX();
			view.lastY = event.getY();

			// A release with no movement and no second finger, within 400 ms of the press, is a
			// tap. It cancels the long press and posts TapRunnable 30 ms later.
			if (!view.isMoved() && !view.multiTouch) {

				System.out.println("!isMoved");

				if (Calendar.getInstance().getTimeInMillis()
						- view.lastTouchTime <= 400) {

					view.handler.removeCallbacks(view.longPressTask);
					view.tapTask = new TapRunnable(view);
					view.handler.postDelayed(view.tapTask, 30);
				}

			}

			view.offsetX = 0;
			view.offsetY = 0;

			if (view.selectedNode != null && !view.multiTouch) {

				DebugLog.print("nodeView != null");

				Point centerPoint = view.selectedNode.getCenterPoint();

				Point nodePoint = view.getNodePoint(centerPoint);

				// A cell with x 0 is not a drop target. With editMode 101 the node goes back to
				// view.endPoint, where the long press picked it up; otherwise it is removed and a toast is shown.
				if (nodePoint.x == 0 && view.dragAllowed) {
					if (DesignerView.editMode == 101) {
						view.moveSelectedNode(view.endPoint);
					} else {
						view.removeView(view.selectedNode);
						ToastUtils.showToast(R.string.designer_not_node);
					}
				} else {
					// An occupied cell gets the same fallback as x 0, with a different toast.
					if (!view.nodeOccupied[nodePoint.x][nodePoint.y]) {
						view.moveSelectedNode(nodePoint);
					} else {

						if (DesignerView.editMode == 101) {
							view.moveSelectedNode(view.endPoint);
						} else {
							view.removeView(view.selectedNode);
							ToastUtils.showToast(R.string.designer_node_show);
						}
					}

				}

			}

			// Every release ends in editMode 102 and clears multiTouch, so the next gesture starts as
			// single-finger.
			DesignerView.editMode = 102;

			view.multiTouch = false;

			break;

		case MotionEvent.ACTION_POINTER_2_DOWN:
			// multiTouch marks a two-finger gesture, so the following ACTION_UP skips tap and drop
			// handling.
			view.multiTouch = true;

			if (view.state == 1001) {

				float secondPx = event.getX(1);

				float secondPy = event.getY(1);

				Point startPoint = new Point((int) secondPx, (int) secondPy);

				Point nodePoint = view.getNodePoint(startPoint);

				NodeView startView = view.nodeViews[view.endPoint.x][view.endPoint.y];

				NodeView endView = view.nodeViews[nodePoint.x][nodePoint.y];

				if (view.endPoint != null) {

					// The link is removed in both directions: each entity drops the other's id,
					// and both line views are removed.
					if (startView != null && endView != null) {

						startView.getNodeEntity().removeToId(
								endView.getNodeEntity().getNodeId());
						endView.getNodeEntity().removeToId(
								startView.getNodeEntity().getNodeId());

						LinkLineView line1 = startView.findLineTo(endView);

						LinkLineView line2 = endView.findLineTo(startView);

						view.removeView(line1);
						view.removeView(line2);


					}

				}

			}

			break;
		}

		return true;
	}
}
