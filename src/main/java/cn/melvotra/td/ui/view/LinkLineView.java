/*
 * Draws an arrowed connector between two grid cells that are nodeSize pixels square. The
 * constructor scales sizes by the app font scale, then builds the paint. It turns the start cell
 * into a pixel anchor at the bottom of its label and the end cell into one just above its label's
 * top, both centred in the cell. onDraw routes a right-angled path by relative column and row, and
 * uses the occupancy grid for same-column lines. Setters recompute an anchor and invalidate.
 */
package cn.melvotra.td.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.view.View;

import cn.melvotra.td.application.BaseApplication;

public class LinkLineView extends View {

	/**
	 * Computed once when this class initializes, so NodeView.nodeSize must already be set by then,
	 * and later size changes are not seen. With nodeSize 300 and nodePadding 25 it is (300 - 75) /
	 * 3 = 75.
	 */
	private static final int ARROW_SPACING = (NodeView.nodeSize - NodeView.nodePadding * 3) / 3;

	private float arrowSize = 10;

	private final float baseArrowWidth = 15;

	private float arrowOffset = 4;

	private float strokeWidth = 2;

	/**
	 * This initial value uses the unscaled stroke width, and scaleDimensions recomputes it. With
	 * padding 25 and stroke 2 it is 24.
	 */
	private float bendGap = (NodeView.nodePadding) - strokeWidth / 2;

	private String lineColor = "#39af73";

	private Context context;

	private Canvas canvas;

	private Paint paint;

	private Point startPoint, endPoint;

	private Point startPixel, endPixel;

	/**
	 * Occupied cells, indexed [column][row]; read only when both ends share a column.
	 */
	private boolean[][] occupancy;

	public LinkLineView(Context context, Point startPoint, Point endPoint,
			boolean[][] occupancy) {

		super(context);

		this.context = context;

		this.endPoint = endPoint;

		this.startPoint = startPoint;

		this.occupancy = occupancy;

		// Scaling must come first, because initPaint reads strokeWidth and toEndPixel reads
		// arrowOffset.
		scaleDimensions();

		initPaint();

		startPixel = toStartPixel(startPoint);
		endPixel = toEndPixel(endPoint);

	}

	/**
	 * Reads the endPoint field rather than its argument, so that field must be set first. Cell (2,
	 * 3) with nodeSize 300, padding 25 and offset 4 gives (750, 921).
	 */
	private Point toEndPixel(Point point) {
		Point endPixel = new Point();

		endPixel.x = endPoint.x * (NodeView.nodeSize) + NodeView.nodeSize / 2;
		endPixel.y = (int) (endPoint.y * (NodeView.nodeSize) + NodeView.nodePadding - arrowOffset);

		return endPixel;
	}

	/**
	 * Fills a 15-pixel-wide, arrowSize-tall triangle whose tip is one pixel below (endX, endY),
	 * then restores STROKE so later paths stay outlines.
	 */
	private void drawArrow(Canvas canvas, int endX, int endY) {

		Path path = new Path();

		path.moveTo(endX, endY + 1);
		path.lineTo(endX - 7.5f, endY - arrowSize);
		path.lineTo(endX + 7.5f, endY - arrowSize);
		path.lineTo(endX, endY + 1);

		this.paint.setStyle(Paint.Style.FILL_AND_STROKE);

		canvas.drawPath(path, paint);

		this.paint.setStyle(Paint.Style.STROKE);
	}

	/**
	 * Also reads the field. Cell (1, 0) with nodeSize 300 and padding 25 gives x = 300 + 150 = 450
	 * and y = 300 - 25 = 275.
	 */
	private Point toStartPixel(Point point) {

		Point startPixel = new Point();

		startPixel.x = this.startPoint.x * (NodeView.nodeSize)
				+ NodeView.nodeSize / 2;
		startPixel.y = (this.startPoint.y + 1) * (NodeView.nodeSize)
				- NodeView.nodePadding;

		return startPixel;
	}

	private void scaleDimensions() {

		strokeWidth = strokeWidth * BaseApplication.app.getFontScale();
		arrowSize = arrowSize * BaseApplication.app.getFontScale();
		arrowOffset = arrowOffset * BaseApplication.app.getFontScale();

		bendGap = (NodeView.nodePadding) - strokeWidth / 2;

	}

	private void initPaint() {

		paint = new Paint();

		paint.setAntiAlias(true);

		paint.setStyle(Paint.Style.STROKE);

		paint.setColor(Color.parseColor(lineColor));

		paint.setStrokeWidth(strokeWidth);
	}

	private void drawLine() {
		boolean hasObstacle;

		Path path = new Path();

		// When the end column is to the right, the line leaves ARROW_SPACING right of centre and
		// drops bendGap + 1. It runs to the cell's right edge, travels vertically, then crosses to
		// ARROW_SPACING left of the end and descends into the arrow. The next branch mirrors this.
		if (startPoint.x < endPoint.x) {

			path.moveTo(startPixel.x + ARROW_SPACING, startPixel.y);
			path.lineTo(startPixel.x + ARROW_SPACING, startPixel.y + bendGap
					+ 1);
			path.lineTo(startPixel.x + NodeView.nodeSize / 2, startPixel.y
					+ bendGap + 1);
			path.lineTo(startPixel.x + NodeView.nodeSize / 2, endPixel.y
					- bendGap - 1);
			path.lineTo(endPixel.x - ARROW_SPACING, endPixel.y - bendGap - 1);
			path.lineTo(endPixel.x - ARROW_SPACING, endPixel.y);
			canvas.drawPath(path, paint);

			drawArrow(canvas, endPixel.x - ARROW_SPACING, endPixel.y);

		} else if (startPoint.x > endPoint.x) {

			path.moveTo(startPixel.x - ARROW_SPACING, startPixel.y);
			path.lineTo(startPixel.x - ARROW_SPACING, startPixel.y + bendGap
					+ 1);
			path.lineTo(startPixel.x - NodeView.nodeSize / 2, startPixel.y
					+ bendGap + 1);
			path.lineTo(startPixel.x - NodeView.nodeSize / 2, endPixel.y
					- bendGap - 1);
			path.lineTo(endPixel.x + ARROW_SPACING, endPixel.y - bendGap - 1);
			path.lineTo(endPixel.x + ARROW_SPACING, endPixel.y);
			canvas.drawPath(path, paint);

			drawArrow(canvas, endPixel.x + ARROW_SPACING, endPixel.y);

		} else if (startPoint.x == endPoint.x) {

			// Equal rows land here too; the scan then covers no cells, so a straight line is
			// drawn.
			if (startPoint.y <= endPoint.y) {

				hasObstacle = false;

				for (int i = startPoint.y + 1; i < endPoint.y; i++) {

					if (occupancy[startPoint.x][i]) {

						hasObstacle = true;
					}

				}

				// A blocked column is bypassed along the right cell edge, and the line enters the
				// end cell right of centre.
				if (hasObstacle) {

					path.moveTo(startPixel.x + ARROW_SPACING, startPixel.y);
					path.lineTo(startPixel.x + ARROW_SPACING, startPixel.y
							+ bendGap);
					path.lineTo(startPixel.x + NodeView.nodeSize / 2, startPixel.y
							+ bendGap);
					path.lineTo(startPixel.x + NodeView.nodeSize / 2, endPixel.y
							- bendGap);
					path.lineTo(endPixel.x + ARROW_SPACING, endPixel.y
							- bendGap);
					path.lineTo(endPixel.x + ARROW_SPACING, endPixel.y);

					canvas.drawPath(path, paint);

					drawArrow(canvas, endPixel.x + ARROW_SPACING, endPixel.y);

				} else {

					path.moveTo(startPixel.x, startPixel.y);
					path.lineTo(startPixel.x, startPixel.y + bendGap);
					path.lineTo(endPixel.x, endPixel.y - bendGap);
					path.lineTo(endPixel.x, endPixel.y);
					canvas.drawPath(path, paint);

					drawArrow(canvas, endPixel.x, endPixel.y);

				}

			} else if (startPoint.y > endPoint.y) {

				// Upward lines always take the left edge, with no occupancy check.
				path.moveTo(startPixel.x - ARROW_SPACING, startPixel.y);
				path.lineTo(startPixel.x - ARROW_SPACING, startPixel.y
						+ bendGap);
				path.lineTo(startPixel.x - NodeView.nodeSize / 2, startPixel.y
						+ bendGap);
				path.lineTo(startPixel.x - NodeView.nodeSize / 2,
						endPixel.y - bendGap);
				path.lineTo(endPixel.x - ARROW_SPACING, endPixel.y - bendGap);
				path.lineTo(endPixel.x - ARROW_SPACING, endPixel.y);

				canvas.drawPath(path, paint);

				drawArrow(canvas, endPixel.x - ARROW_SPACING, endPixel.y);

			}

		}
	}

	/**
	 * setColor alone does not redraw, so this method adds the invalidate call.
	 */
	public void resetColor() {
		setColor("#d5d3d3");
		invalidate();
	}

	public void setColor(String color) {

		paint.setColor(Color.parseColor(color));
	}

	public Point getEndPoint() {
		return endPoint;
	}

	public boolean[][] getOccupancy() {
		return occupancy;
	}

	public Point getStartPoint() {
		return startPoint;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		System.out.println("onDraw");

		this.canvas = canvas;

		drawLine();

	}

	public void setEndPoint(Point endPoint) {

		this.endPoint = endPoint;

		endPixel = toEndPixel(endPoint);

		invalidate();
	}

	/**
	 * Treats the argument as a pixel top-left corner: (600, 900) with nodeSize 300 and padding 25
	 * gives (750, 925), without the arrowOffset subtraction. endPoint keeps its old cell, so
	 * routing follows that cell.
	 */
	public void setEndPointPX(Point endPoint) {

		System.out.println("setEndPointPX");

		endPixel.x = endPoint.x + NodeView.nodeSize / 2;
		endPixel.y = endPoint.y + NodeView.nodePadding;

		invalidate();

	}

	public void setOccupancy(boolean[][] occupancy) {

		this.occupancy = occupancy;
		invalidate();
	}

	public void setStartPoint(Point startPoint) {

		this.startPoint = startPoint;

		startPixel = toStartPixel(startPoint);

		invalidate();
	}

	/**
	 * For a cell-aligned corner this matches toStartPixel: (300, 0) gives (450, 275). startPoint
	 * is left unchanged.
	 */
	public void setStartPointPX(Point startPoint) {

		System.out.println("setStartPointPX");

		startPixel.x = startPoint.x + NodeView.nodeSize / 2;
		startPixel.y = startPoint.y + (NodeView.nodeSize)
				- NodeView.nodePadding;

		invalidate();

	}

}
