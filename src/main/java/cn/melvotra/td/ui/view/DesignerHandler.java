/*
 * Turns messages into designer actions: what 0 is a tap, 1 a long press and 2 a full redraw from
 * the node model. It keeps no state of its own. It reads and writes the fields of the DesignerView
 * it was built with, chiefly the grid arrays nodeViews and nodeOccupied, both indexed by cell. It
 * also uses selectedPoint and linkPending, which carry a half-made link from one tap to the next.
 * A tap is first mapped to a grid cell, then handled according to the view's state code.
 */
package cn.melvotra.td.ui.view;

import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.widget.RelativeLayout;

import cn.melvotra.td.R;
import cn.melvotra.td.utils.ToastUtils;
import cn.melvotra.td.utils.VibratorUtils;
import cn.melvotra.td.utils.log.DebugLog;

import java.util.Iterator;
import java.util.List;

class DesignerHandler extends Handler {

	final DesignerView designerView;

	DesignerHandler(DesignerView view) {
		designerView = view;
	}

	@Override
	public void dispatchMessage(Message message) {

		switch (message.what) {
		case 0:// 单击

			DebugLog.print("CLICK");

			// The cell comes from the view's stored touch-down point, not from the message, so
			// touchDownX and touchDownY must be set before what 0 is sent.
			Point point = designerView.getNodePoint(new Point((int) designerView.touchDownX,
					(int) designerView.touchDownY));
			// 编辑节点状态
			if (designerView.state == 1000) {

				if (designerView.nodeViews[point.x][point.y] == null)
					break;

				// 获得当前选中状态
				boolean currentSelect = designerView.nodeViews[point.x][point.y].toggleSelect();

				// Linking takes two taps. The first selects a node and records it in selectedPoint
				// with linkPending set. A second tap that leaves another node selected lands here:
				// it draws a line from the recorded node to this one and adds this node's id to
				// the first node's successors.
				if (currentSelect && designerView.linkPending) {

					// 重置已绘制连线的颜色
					if (designerView.lineHolder != null) {
						// Only the newest line is held in lineHolder, so the previous one has its
						// color reset before being replaced.
						designerView.lineHolder.resetColor();
					}
					designerView.lineHolder = designerView.connectNodes(
							designerView.nodeViews[designerView.selectedPoint.x][designerView.selectedPoint.y],
							designerView.nodeViews[point.x][point.y], designerView.selectedPoint,
							point);

					// 添加后继节点
					designerView.nodeViews[designerView.selectedPoint.x][designerView.selectedPoint.y]
							.getNodeEntity().addToId(
									designerView.nodeViews[point.x][point.y].getNodeEntity().getNodeId());
					// Both ends are deselected and the pending link cleared so the next tap starts
					// a new pair, then the model is saved.
					designerView.nodeViews[designerView.selectedPoint.x][designerView.selectedPoint.y]
							.setIsSelect(false);
					designerView.nodeViews[point.x][point.y].setIsSelect(false);
					designerView.selectedPoint = null;
					designerView.linkPending = false;

					designerView.saveAndNotify();

				} else {

					// When toggleSelect reports the node now unselected, the pending link is
					// dropped and the node recorded in selectedPoint is deselected too.
					designerView.linkPending = currentSelect;

					// 设置当前被选择的格子
					if (designerView.linkPending) {
						designerView.selectedPoint = point;
					} else if (designerView.selectedPoint != null) {
						designerView.nodeViews[designerView.selectedPoint.x][designerView.selectedPoint.y]
								.setIsSelect(false);
						designerView.selectedPoint = null;
					}
				}
				break;
			}

			// 删除节点状态
			if (designerView.state == 1001) {

				if (designerView.nodeViews[point.x][point.y] == null)
					break;

				// 删除这个节点
				NodeView nodeView = designerView.nodeViews[point.x][point.y];
				// Deletion removes the node view, every line attached at either end, the grid
				// cell, its occupancy flag and the model entry keyed by the node id.
				designerView.removeView(nodeView);
				List lineEnd = nodeView.getLineEnd();
				List lineStart = nodeView.getLineStart();
				// 删除被关联节点的关联后继节点
				if (lineEnd != null) {
					Iterator endIterator = lineEnd.iterator();
					while (endIterator.hasNext()) {
						LinkLineView endLine = (LinkLineView) endIterator.next();
						designerView.removeView(endLine);
						Point startPoint = endLine.getStartPoint();
						// For each line from getLineEnd, the node at its start point drops this
						// node's id from its successors.
						designerView.nodeViews[startPoint.x][startPoint.y].getNodeEntity().removeToId(
								nodeView.getNodeEntity().getNodeId());
					}
				}
				// 删除删除的这个node的连线
				if (lineStart != null) {
					Iterator startIterator = lineStart.iterator();
					while (startIterator.hasNext()) {
						LinkLineView startLine = (LinkLineView) startIterator.next();
						designerView.removeView(startLine);
					}
				}
				designerView.nodeViews[point.x][point.y] = null;
				designerView.nodeOccupied[point.x][point.y] = false;
				designerView.nodeModel.getNodes().remove(nodeView.getNodeEntity().getNodeId());
				break;
			}

			if (designerView.state == 1002) {

				if (designerView.nodeViews[point.x][point.y] == null)
					break;

				NodeView itemView = designerView.nodeViews[point.x][point.y];
				designerView.removeFollowingRelation(itemView);
				break;
			}

			// 选择节点状态
			if (designerView.state == 1003) {

				DebugLog.print("STATE_SELCT_NODE");

				if (designerView.nodeViews[point.x][point.y] == null)
					break;

				DebugLog.print("nodesMap[p.x][p.y] != null");


				// In selection mode the clickable flag marks nodes that may be picked next;
				// picking one reports its id to changeListener, any other node shows a toast.
				Boolean isFollowingNode = designerView.nodeViews[point.x][point.y].isClickable();

				if (isFollowingNode) {

					DebugLog.print("点击了下一个节点");

					String id = designerView.nodeViews[point.x][point.y].getNodeEntity().getNodeId();
					designerView.changeListener.onNextNodeSelected(id);

				} else {
					ToastUtils.showToast(R.string.designer_do_not_select);
					break;
				}
			}

			break;

		case 1:// 长按

			DebugLog.print("LONG_CLICK");

			// A long press lifts a node out of the grid for dragging, but only when editing is
			// allowed, the state is 1000 and no node is already lifted.
			if (designerView.editAble) {
				designerView.endPoint = designerView.getNodePoint(new Point((int) designerView.touchDownX,
						(int) designerView.touchDownY));
				if (designerView.nodeViews[designerView.endPoint.x][designerView.endPoint.y] != null) {
					if (designerView.state == 1000
							&& designerView.selectedNode == null) {
						DesignerView.editMode = 101;

						// 触发震动
						VibratorUtils.vibrate(designerView.context);

						designerView.selectedNode = designerView.nodeViews[designerView.endPoint.x][designerView.endPoint.y];
						RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) designerView.selectedNode
								.getLayoutParams();

						// The node's current margins become offsetX and offsetY, its starting
						// position for the move.
						designerView.offsetX = layoutParams.leftMargin;
						designerView.offsetY = layoutParams.topMargin;

						// 设置为不选中状态
						designerView.selectedNode.setIsSelect(false);

						// 设置被选中的点为空
						designerView.selectedPoint = null;
						// Any half-made link is dropped, and the cell is emptied and marked free
						// while the node is lifted.
						designerView.linkPending = false;
						designerView.nodeViews[designerView.endPoint.x][designerView.endPoint.y] = null;
						designerView.nodeOccupied[designerView.endPoint.x][designerView.endPoint.y] = false;
					}
				}
			}
			break;

		case 2:// 这是调整整个画布
			designerView.renderModel(designerView.nodeModel);
			break;

		default:
			break;
		}

	}
}
