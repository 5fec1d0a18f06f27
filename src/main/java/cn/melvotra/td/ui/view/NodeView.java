/*
 * A grid node built as a FrameLayout that stacks a border view inset by 10, a centred label inset
 * by nodePadding, and an icon in the top-right corner. It tracks outgoing and incoming
 * LinkLineViews, and holds a NodeEntity whose title replaces the label text. A selected flag is
 * mirrored into the label's selected state. Its position is read from RelativeLayout margins.
 */
package cn.melvotra.td.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melvotra.td.R;
import cn.melvotra.td.application.BaseApplication;
import cn.melvotra.td.model.NodeEntity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NodeView extends FrameLayout {

	/**
	 * Shared by all nodes and read in the constructor for the icon margins, so it must be set
	 * before any node is built.
	 */
	public static int nodeSize;

	/**
	 * Fixed at class initialization from the font scale; a scale of 1.2 gives 30.
	 */
	public static final int nodePadding = (int) (25 * BaseApplication.app
			.getFontScale());

	private TextView label;

	private ImageView icon;

	private boolean selected = false;

	/**
	 * Applied only in the constructor, so assigning it later leaves the label unchanged.
	 */
	public int textSize = 14;

	private boolean clickable;

	/**
	 * Both lists are null until the first add or setter call, so getLineStart and getLineEnd may
	 * return null.
	 */
	private List lineStarts, lineEnds;

	private NodeEntity nodeEntity;

	public NodeView(Context context) {

		super(context);

		View nodeBorder = new View(context);

		LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

		params.setMargins(10, 10, 10, 10);


		addView(nodeBorder, params);

		label = new TextView(context);
		label.setTextSize(textSize);
		label.setTextColor(Color.parseColor("#6e7471"));
		label.setGravity(Gravity.CENTER);

		LayoutParams lparams = new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		lparams.setMargins(nodePadding, nodePadding, nodePadding, nodePadding);

		addView(label, lparams);

		label.setBackgroundResource(R.drawable.designer_node_green);
		
		label.setText("普通节点");

		icon = new ImageView(context);


		LayoutParams iconparams = new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

		// With nodeSize 300 and padding 25 the margins are left 238, top 12, right 12 and bottom
		// 238, which leaves a 50-pixel square in the top-right corner.
		iconparams.setMargins(nodeSize - nodePadding * 5 / 2, nodePadding / 2, nodePadding / 2, nodeSize - nodePadding
				* 5 / 2);

		addView(icon, iconparams);

	}

	private void updateSelectionBackground(boolean select) {

		if (!select) {

			label.setBackgroundResource(R.drawable.node_bg_selector);

		} else {

			label.setBackgroundResource(R.drawable.node_bg_selector);

		}
		// The selector draws the selected state.
		label.setSelected(select);

	}

	/**
	 * Returns the first outgoing line whose end cell equals the target entity's point (compared by
	 * value), or null. The target must have a NodeEntity.
	 */
	public LinkLineView findLineTo(NodeView nodeView) {

		if (lineStarts != null) {

			for (Iterator iterator = lineStarts.iterator(); iterator.hasNext();) {

				LinkLineView lineView = (LinkLineView) iterator.next();

				if (lineView.getEndPoint().equals(nodeView.getNodeEntity().getPoint())) {

					return lineView;

				}

			}

		}

		return null;

	}

	public void showDeleteIcon() {
		icon.setImageResource(R.drawable.process_designer_delete_icon);
	}

	public void addLineStart(LinkLineView lineView) {

		if (lineStarts == null) {

			lineStarts = new ArrayList();
		}

		lineStarts.add(lineView);
	}

	public void showWriteIcon() {
		icon.setImageResource(R.drawable.process_wite_ico);
	}

	public void addLineEnd(LinkLineView lineView) {

		if (lineEnds == null) {

			lineEnds = new ArrayList();
		}

		lineEnds.add(lineView);

	}

	public void showEditIcon() {
		icon.setImageResource(R.drawable.process_designer_edit_icon);
	}

	public void clearIcon() {
		icon.setImageDrawable(null);
	}

	public void setDefaultStyle() {

		setTextColor("#808080");

		label.setBackgroundResource(R.drawable.process_node_default);

	}

	public void setApprovedStyle() {

		setTextColor("#666666");

		label.setBackgroundResource(R.drawable.process_approved);

	}

	public void setIconOnClick(View.OnClickListener listener) {


	}

	public boolean toggleSelect() {
		selected = !selected;
		updateSelectionBackground(selected);
		return selected;
	}

	/**
	 * Uses the layout margins, so the node must carry RelativeLayout params. Margins (600, 300)
	 * with nodeSize 300 give (750, 450).
	 */
	public Point getCenterPoint() {

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();

		Point point = new Point();

		point.x = params.leftMargin + NodeView.nodeSize / 2;

		point.y = params.topMargin + NodeView.nodeSize / 2;

		return point;
	}

	public List getLineEnd() {
		return lineEnds;
	}

	public List getLineStart() {
		return lineStarts;
	}

	public NodeEntity getNodeEntity() {
		return nodeEntity;
	}

	public void setApprovedBackground() {
		label.setBackgroundResource(R.drawable.process_approved);
	}

	public void setDefaultBackground() {
		label.setBackgroundResource(R.drawable.process_node_default);
	}

	/**
	 * The flag is kept locally, and setClickable does not call super, so View's own clickable
	 * state is untouched.
	 */
	@Override
	public boolean isClickable() {
		return clickable;
	}

	@Override
	public void setClickable(boolean clickable) {
		this.clickable = clickable;
	}

	public void setIsSelect(boolean select) {
		this.selected = select;
		updateSelectionBackground(selected);
	}

	public void setLineEnd(List lineEnds) {
		this.lineEnds = lineEnds;
	}

	public void setLineStart(List lineStarts) {
		this.lineStarts = lineStarts;
	}

	/**
	 * A null or empty title keeps the current label text, initially the constructor's default.
	 */
	public void setNodeEntity(NodeEntity nodeEntity) {

		this.nodeEntity = nodeEntity;

		if (!TextUtils.isEmpty(nodeEntity.getTitle()))
			setText(nodeEntity.getTitle());

	}

	public void setText(String text) {

		label.setText(text);
	}

	public void setTextColor(String color) {

		label.setTextColor(Color.parseColor(color));

	}
}
