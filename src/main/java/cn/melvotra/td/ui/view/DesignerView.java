/*
 * Lays out flow nodes on a grid four cells wide. It draws NodeViews for a NodeModel's entities,
 * LinkLineViews for each entity's successor ids, and a one-cell-wide palette strip. The grid is
 * sized once, at the first onSizeChanged, and the cell size and row count sit in static fields
 * shared by every instance. Committed edits go through saveAndNotify, which stores a copy of the
 * model in a bounded undo/redo list and reports the model to the DesignerCallback. Undo and redo
 * rebuild every view from a stored copy. Touch handling, timer ticks and loading are delegated to
 * helper classes that are given this view.
 */
package cn.melvotra.td.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import cn.melvotra.td.data.NodeModel;
import cn.melvotra.td.model.NodeEntity;
import cn.melvotra.td.utils.log.DebugLog;

@SuppressLint({"WrongCall","DrawAllocation"})
public class DesignerView extends RelativeLayout {

    private Paint linePaint;
	public boolean editAble = true;
    // Static, so shared by all instances. In moveSelectedNode, 100 adds a new entity and 101 moves
    // the dragged node's existing entity.
    static int editMode = 102;
	public static int lineCount=0;
	static  int slideStep=50;
	LongPressRunnable longPressTask;
	TapRunnable tapTask;
	private TimerTask refreshTask;
	Timer refreshTimer;
	DesignerCallback changeListener;
	// Indexed [column][row], four columns by lineCount rows, where a null slot is an empty cell.
	// nodeOccupied marks filled cells, and the same array is handed to each new LinkLineView.
	NodeView[][] nodeViews;
	boolean[][] nodeOccupied;
	Point selectedPoint;
	LinkLineView lineHolder;
	float touchDownX;
	float touchDownY;
	float offsetDx;
	float offsetDy;
	public boolean enabled=true;
	float lastX;
	float lastY;
	long lastTouchTime;
	static int nodeWidth;
	LinearLayout container;
	// Mode code read by applyState and renderModel. 1000, 1001, 1002 and 1003 each style the nodes
	// differently.
	int state=1000;
	NodeView selectedNode=null;
	public boolean dragAllowed = true;
	boolean linkPending=false;
	int dragCount=0;
	Handler handler=new Handler();
	int offsetX=0;
	int offsetY=0;
	boolean initialized = false;
	// History of model copies. historyIndex points at the entry matching the shown model, and is
	// -1 before the first push.
	public List nodeModels=new ArrayList();
	private int historyIndex=-1;
	private boolean canRedo=false;
	private boolean canUndo =false;
	Context context;
	Point startPoint=null;
	Point endPoint=null;
	boolean multiTouch=false;
	private String currentNodeId=null;
	private String[] relatedNodeIds=null;
	// Remembered so that a palette strip created later by initContainer starts hidden too.
	private int visibility=View.VISIBLE;
	// 节点是否可以点击
	private boolean nodeClickable=true;
	// 节点查看图
	private boolean lookMode=false;
	Handler callbackHandler = new DesignerHandler(this);
	NodeModel nodeModel;
	public DesignerView(Activity activity) {
		super(activity);
		context = activity;
		nodeModel=new NodeModel();
		initPaint();
		initView();
	}

	public DesignerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		nodeModel = new NodeModel();
		initPaint();
		initView();
	}
	private void recycleChildren()
	{
		int count = container.getChildCount();
		for(int i=0;i<count;i++)
		{
			NodeView nv = (NodeView)container.getChildAt(0);
			nv.setApprovedStyle();
		}
	}
	
	private NodeView createNodeView(Point point, NodeEntity node)
	{
		// Places the view at its cell by margins: cell (2, 3) with nodeSize 200 sits at left 400,
		// top 600.
		NodeView nodeView = new NodeView(context);
		LayoutParams lp = new LayoutParams(NodeView.nodeSize, NodeView.nodeSize);
		lp.leftMargin = point.x * NodeView.nodeSize;
		lp.topMargin = point.y * NodeView.nodeSize;
		nodeView.setLayoutParams(lp);
		nodeView.setNodeEntity(node);
		addView(nodeView);
		return nodeView;
	}
	
	// 这里真正绘制节点的按钮
	void renderModel(NodeModel model)
	{
		// Works in two passes, because every view must exist before connectNodes can join two of
		// them. When a current node is set, that node gets the approved background. Its successors
		// are styled by lookMode and made clickable per nodeClickable, and related nodes get the
		// approved background. Otherwise every node gets the default look.
		List nodeList = model.getNodeList();
		for(Object item:nodeList)
		{
			NodeEntity node=(NodeEntity)item;
			Point point = node.getPoint();
			nodeViews[point.x][point.y] = this.createNodeView(point, node);
			this.nodeOccupied[point.x][point.y]=true;
			// 设置所有节点不能点击
			if(state==1003)
			{
				DebugLog.print("设置所有不能点击");
				nodeViews[point.x][point.y].setClickable(false);
			}
			// 设置节点文字为灰色
			if(currentNodeId!=null) {
				nodeViews[point.x][point.y].setTextColor("#808080");
				nodeViews[point.x][point.y].setDefaultStyle();
			}
		}

		for(Object item:nodeList)
		{
			NodeEntity from = (NodeEntity)item;
			Point pointFrom = from.getPoint();
			List toIds = from.getToIds();
			for(Object tobj:toIds)
			{
				String toId = (String)tobj;
				Point pointTo = model.getNodePoint(toId);
				LinkLineView lineView = connectNodes(nodeViews[pointFrom.x][pointFrom.y], nodeViews[pointTo.x][pointTo.y], pointFrom,pointTo);
				lineView.resetColor();
			}
		}
		// 设置审批进度图状态
		if(currentNodeId!=null)
		{
			for(int i=0;i<nodeViews.length;i++)
			{
			
				for(int j=0;j<nodeViews[i].length;j++)
				{
					if(nodeViews[i][j]!=null)
					{
						DebugLog.print("nodeIDf="+nodeViews[i][j].getNodeEntity().getNodeId());
						DebugLog.print("curNodeIdff:"+currentNodeId);
					}
					else
					{
						continue;
					}
					// Each filled cell is compared with currentNodeId. For the other cells
					// relatedNodeIds is iterated, so it must not be null whenever currentNodeId is
					// set.
					NodeEntity nodeEntity = nodeViews[i][j].getNodeEntity();
					// 当前点击的节点
					if(currentNodeId.equals(nodeEntity.getNodeId())) {
						DebugLog.print("nodesMap[i][j].getNodeEntity().getId()="+nodeViews[i][j].getNodeEntity().getNodeId());
						DebugLog.print("curNodeId:"+currentNodeId);
						// 设置当前节点样式为已完成
						nodeViews[i][j].setApprovedBackground();
						// 查看模式下，设置图标
						if(lookMode){
							nodeViews[i][j].showWriteIcon();
							nodeViews[i][j].setTextColor("#17c073");
						}
						else{
							nodeViews[i][j].setTextColor("#666666");
						}
						// 设置目标节点的可点击状态
						List toIds = nodeEntity.getToIds();
						for(Object o:toIds)
						{
							String toId=(String)o;
							NodeEntity node=model.getNode(toId);
							
							Point pointTo = node.getPoint();
							if(nodeViews[pointTo.x][pointTo.y]!=null){
								if(!lookMode) {
									nodeViews[pointTo.x][pointTo.y].setApprovedStyle();
									nodeViews[pointTo.x][pointTo.y].setClickable(nodeClickable);
									nodeViews[pointTo.x][pointTo.y].setTextColor("#ffffff");
								}
								else {
									nodeViews[pointTo.x][pointTo.y].setDefaultBackground();
									nodeViews[pointTo.x][pointTo.y].setClickable(nodeClickable);
									nodeViews[pointTo.x][pointTo.y].setTextColor("#808080");
								}
							}
						}
					}
					else {
						// 设置当前点击节点的相关节点的状态
						for(String id:relatedNodeIds)
						{
							if(id.equals(nodeEntity.getNodeId()))
							{
								NodeEntity node=model.getNode(id);
								Point pointTo = node.getPoint();
								if(nodeViews[pointTo.x][pointTo.y]!=null){
									nodeViews[i][j].setApprovedBackground();
									nodeViews[i][j].setTextColor("#666666");
								}
							}
						}
					}
				}
			}
		}
		else
		{
			for(int i=0;i<nodeViews.length;i++)
			{
				for(int j=0;j<nodeViews[i].length;j++)
				{
					if(nodeViews[i][j]!=null){
						nodeViews[i][j].setDefaultBackground();
						nodeViews[i][j].setTextColor("#808080");
					}
				}
			}
		}
	}
	// 这里通知外部选中节点
	private void notifyNodeSelected(NodeView node)
	{
		if(changeListener!=null) {				
			changeListener.onNodeClicked(node);
		}
	}
	// Shows the edit icon on every listed node, and is used when state becomes 1002.
	private void unselectNodes(List list) {
		for (Object item : list)
		{
			NodeView nodeView = (NodeView)item;
			nodeView.showEditIcon();
		}
	}

	void moveSelectedNode(Point point)
	{
		// Requires selectedNode to be set. Snaps the node to a cell given in grid units, unlike
		// the pixel variants used while dragging. It records the node in the grid and moves the
		// ends of attached lines.
		LayoutParams lp = (LayoutParams)selectedNode.getLayoutParams();
		lp.leftMargin = point.x * NodeView.nodeSize;
		lp.topMargin = point.y * NodeView.nodeSize;
		selectedNode.setLayoutParams(lp);
		nodeViews[point.x][point.y] = selectedNode;
		nodeOccupied[point.x][point.y]=true;
		List lineStart = selectedNode.getLineStart();
		List lineEnd = selectedNode.getLineEnd();
		if(lineStart!=null)
		{
			for(Object item : lineStart)
			{
				LinkLineView lineView = (LinkLineView)item;
				lineView.setStartPoint(point);
			}
		}
		if (lineEnd != null) {
			for (Object item : lineEnd) {
				LinkLineView lineView = (LinkLineView) item;
				lineView.setEndPoint(point);
			}
		}
		// Lines that leave nodes above in the same column and end below this row may now pass the
		// new cell, so they are handed the occupancy grid again.
		for (int i = 0; i < point.y; i++) {
			if (nodeViews[point.x][i] != null) {
				List ls = nodeViews[point.x][i].getLineStart();

				if (ls != null) {
					for (int j = 0; j < ls.size(); j++) {
						LinkLineView line = (LinkLineView) ls.get(j);
						if (line.getEndPoint().y > point.y) {
							line.setOccupancy(nodeOccupied);
						}
					}
				}
			}

		}
		if (editMode == 100) {
			NodeEntity en = new NodeEntity();
			en.setPoint(point);
			// The creation time in milliseconds becomes the new node's id.
			en.setNodeId(System.currentTimeMillis() + "");
			nodeModel.addNode(en);
			selectedNode.setNodeEntity(en);
		} else if (editMode == 101) {
			NodeEntity node = selectedNode.getNodeEntity();
			node.setPoint(point);

		}

		// Ends the drag and records the new layout as a history step.
		selectedNode = null;
		saveAndNotify();
	}

	// Shows delete icons, and is used when state becomes 1001.
	private void activateNodes(List list) {
		for (int i = 0; i < list.size(); i++) {
			NodeView nodeView = (NodeView) list.get(i);
			nodeView.showDeleteIcon();
		}
	}

	private void deactivateNodes(List list) {
		for (int i = 0; i < list.size(); i++) {
			NodeView nodeView = (NodeView) list.get(i);
			nodeView.clearIcon();
		}
	}

	// Collects filled cells column by column, top to bottom within each column.
	private List getListNodeView() {
		List list = new ArrayList();
		for (int i = 0; i < nodeViews.length; i++) {
			for (int j = 0; j < nodeViews[i].length; j++) {
				if (nodeViews[i][j] != null) {
					list.add(nodeViews[i][j]);
				}
			}

		}
		return list;

	}
	// 这里绘制背景
	private void initView() {
		setBackgroundColor(Color.parseColor("#ffffff"));
		setOnTouchListener(new DesignerTouchListener(this));

	}
	
	final void updateLinePositions() {
		// Drag preview that places the node at the raw pixel offset and moves its line ends in
		// pixels. It leaves the grid, the model and history untouched, and moveSelectedNode later
		// snaps the node.
		LayoutParams lp = (LayoutParams)selectedNode.getLayoutParams();
		lp.leftMargin = (int)offsetDx + offsetX;
		lp.topMargin = (int)offsetDy + offsetY;
		selectedNode.setLayoutParams(lp);
		List lineStart = selectedNode.getLineStart();
		List lineEnd = selectedNode.getLineEnd();
		Point point = new Point(lp.leftMargin, lp.topMargin);
		if (lineStart != null)
		{
			for(Object item : lineStart)
			{
				LinkLineView lineView = (LinkLineView)item;
				lineView.setStartPointPX(point);
			}
		}
		if(lineEnd!=null)
		{
			for(Object item : lineEnd)
			{
				LinkLineView lineView = (LinkLineView)item;
				lineView.setEndPointPX(point);
			}
		}
	}
	// 这里初始化线条样式
	private void initPaint()
	{
		// Dashed stroke 4 px wide, with 4 px drawn and 4 px skipped, at phase 1.
		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(4);
		linePaint.setColor(Color.parseColor("#d9d5eb"));
		DashPathEffect df = new DashPathEffect(new float[]{4,4},1);
		linePaint.setPathEffect(df);
	}
	final boolean isMoved()

	{
		// Touch slop of 5 px on each axis. A press at (100, 100) with a last point of (104, 97)
		// counts as not moved, while (106, 100) counts as moved.
		if((Math.abs(touchDownX - lastX) <= 5) && (Math.abs(touchDownY - lastY) <= 5))
		{
			return false;
		}

		return true;
	}

	private void initContainer() {
		this.dragAllowed = true;
		// Builds a full-height vertical strip one cell wide holding a single template NodeView,
		// using the visibility set by hideContainer.
		container = new VerticalLayout(this.context);
		container.setOrientation(LinearLayout.VERTICAL);	
		LayoutParams lp = new LayoutParams(nodeWidth	,   
				LayoutParams.MATCH_PARENT);
		container.setLayoutParams(lp);
		NodeView nodeView = new NodeView(this.context);
		LayoutParams lp2 = new LayoutParams(NodeView.nodeSize,   
				NodeView.nodeSize);
		nodeView.setLayoutParams(lp2);
		container.addView(nodeView);
		container.setVisibility(visibility);
		addView(container);
	}
	// Daemon timer, so it never keeps the process alive; first run immediately, then every 100 ms.
	// An earlier model's timer is cancelled first, since its task would cancel only this one.
	private void startRefreshTimer() {
		if(refreshTimer!=null)
			refreshTimer.cancel();
		refreshTask = new DesignerTimerTask(this);
		refreshTimer = new Timer(true);
		refreshTimer.schedule(refreshTask, 0, 100);
	}
	// The listener is called twice per save: once from updateHistoryFlags inside pushHistory, and
	// once here.
	final void saveAndNotify()
	{
		pushHistory();
		 notifyModelChanged();
	}

	private void notifyModelChanged() {
		if(changeListener!=null) {				
			changeListener.onNodeDataChanged(nodeModel);
		}
	}

	private void pushHistory() {
		System.out.println("nodeModel:" + nodeModel.toString());
		// Saving after an undo drops the redo tail. At index 2 of 5 entries, entries 3 and 4 are
		// removed before the new copy is appended, leaving 4 entries at index 3.
		if (this.historyIndex < nodeModels.size() - 1) {

			// 删除当前位置之后的所有历史记录
			int i = this.historyIndex + 1;
			// Removing at the same index shifts later entries down, so i stays fixed while the
			// size shrinks.
			while (i < nodeModels.size()) {
				nodeModels.remove(i);
			}

		}

		// Stores a copy, so later edits to the live model do not change stored entries.
		NodeModel copy = nodeModel.copy();
		nodeModels.add(copy);
		// Caps the list at 11 entries, because the push that makes 12 evicts the oldest.
		if (nodeModels.size() == 12) {
			nodeModels.remove(0);
		}
		historyIndex = nodeModels.size() - 1;

		updateHistoryFlags();
	}
	private void clearHistory()
	{
		nodeModels = new ArrayList();
	}
	private void updateHistoryFlags()
	{
		// The flags use the same conditions as redo and undo, and every update also notifies the
		// listener.
		if(historyIndex < nodeModels.size() - 1)
		{
			canRedo = true;
		}else
		{
			canRedo = false;
		}
		if(historyIndex > 0)
		{
			canUndo = true;
		}else
		{
			canUndo = false;
		}
		notifyModelChanged();
	}
	private void applyState()
	{
		// State 1000 clears icons and records history. Any other state first clears the selection
		// and pending link. Then 1002 shows edit icons and records history, and 1001 shows delete
		// icons.
		List list = getListNodeView();
		if (1000 == state) {
			this.recycleChildren();
			this.deactivateNodes(list);
			this.pushHistory();
		}
		else {
			this.endChildren();
			if(lineHolder!=null)
			{
				lineHolder.resetColor();
			}
			if(selectedPoint!=null && nodeViews[selectedPoint.x][selectedPoint.y]!=null)
				nodeViews[selectedPoint.x][selectedPoint.y].setIsSelect(false);
			selectedPoint = null;
			this.linkPending = false;
			if(state==1002)
			{
				this.unselectNodes(list);
				this.pushHistory();
			}else if(state==1001)
			{
				this.activateNodes(list);
			}
		}
		notifyModelChanged();
	}

	private void endChildren() {
		if (container != null) {
			int count = container.getChildCount();
			for (int i = 0; i < count; i++) {
				NodeView nv = (NodeView) container.getChildAt(0);
				nv.setDefaultStyle();
			}
		}
	}
	public Point getNodePoint(Point  point)
	{
		DebugLog.print("getNodePoint");
		Point rp = new Point();
		// Maps a pixel position to a cell. With nodeSize 200, (450, 130) gives column 2, row 0. A
		// coordinate past the last row or the fourth column leaves that part at 0.
		for(int i=1;i<(lineCount+1);i++)
		{
			if(point.y<NodeView.nodeSize*i)
			{
				rp.y = i-1;
				break;
			}
		}
		for(int i=1;i<5;i++)
		{
			if(point.x<NodeView.nodeSize*i)
			{
				rp.x = i-1;
				break;
			}
		}
			
		return rp;
	}
	public LinkLineView connectNodes(NodeView sourceView,NodeView targetView, Point from,Point to)
	{
		// An existing line between the pair is reused and recoloured rather than duplicated. A new
		// line covers the whole view and is registered on both nodes so that moves can update it.
		LinkLineView lineView = sourceView.findLineTo(targetView);
		if(lineView==null){
			lineView = new LinkLineView(context, from, to,nodeOccupied);
			lineView.setLayoutParams(new LayoutParams(
					getWidth(), getHeight()));
			addView(lineView);
			sourceView.addLineStart(lineView);
			targetView.addLineEnd(lineView);
		}else
		{
			lineView.setColor("#39af73");
		}
		return lineView;
	}
	// Removes the node's outgoing links: its lines and its successor ids.
	void removeFollowingRelation(NodeView nodeView) {
		List lineStart = nodeView.getLineStart();
		if (lineStart != null) {
			for (Object item : lineStart) {
				LinkLineView line = (LinkLineView) item;
				removeView(line);
				Point end = line.getEndPoint();
				if (nodeViews[end.x][end.y] != null && nodeViews[end.x][end.y].getLineEnd() != null) {
					nodeViews[end.x][end.y].getLineEnd().remove(line);
				}
			}
			// The list is cleared after the loop, because clearing it inside the for-each would
			// break the iteration.
			lineStart.clear();
		}
		nodeView.getNodeEntity().getToIds().clear();
		saveAndNotify();
	}
	public void loadAsync() {
		new SlideAnimTask(this).execute();
	}
    public void setCurrentNode(String currentNodeId,String[] relatedNodeIds){
    	this.currentNodeId=currentNodeId;
    	this.relatedNodeIds=relatedNodeIds;
    } 
    public boolean isDragAllowed()
    {
    	return dragAllowed;
    }
	public void clearNodes() {
		this.selectedNode = null;
		this.linkPending = false;
		// The fresh arrays are sized from lineCount, so onSizeChanged must have run first. The
		// palette strip is re-added after removeAllViews.
		nodeViews = new NodeView[4][lineCount];
		nodeOccupied=new boolean[4][lineCount];
		removeAllViews();
		if (container != null) {
			addView(container);
		}
	}
	public void resetModel() {
		// Leaves the history list untouched, whereas resetAll clears it as well.
		nodeModel = new NodeModel();
		canRedo = false;
		canUndo = false;
		this.historyIndex = -1;
	}
	public void resetAll() {
		// Ends with a single history entry at index 0, a copy of the empty model, so undo and redo
		// are both off.
		resetModel();
		clearNodes();
		clearHistory();
		pushHistory();
	}
	public void redo() {
		// Rebuilds every view from a copy of the stored entry, so later edits do not alter that
		// entry.
		if(historyIndex < nodeModels.size() - 1)
		{
			historyIndex++;
			clearNodes();
			nodeModel = ((NodeModel)nodeModels.get(historyIndex)).copy();
			renderModel(nodeModel);
			updateHistoryFlags();
		}
	}
	public void undo() {
		if(historyIndex > 0)
		{
			historyIndex--;
			clearNodes();
			nodeModel = ((NodeModel)nodeModels.get(historyIndex)).copy();
			renderModel(nodeModel);
			updateHistoryFlags();
		}
	}
	public NodeModel getNodeModel() {
		return nodeModel;
	}

	public List getNodeModels() {
		return nodeModels;
	}

	public int getState() {
		return state;
	}
	public boolean canRedoNow()
	{
		return canRedo;
	}
	public boolean canUndoNow()
	{
		return canUndo;
	}
	public void hideContainer()
	{
		visibility = View.GONE;
		if(container!=null)
			container.setVisibility(visibility);
	}
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		DebugLog.print("onSizeChanged");
        // Later size changes keep the grid built by the first call.
        if(initialized)
	       return;
		initialized = true;
        // The cell size is a quarter of the shorter side, and the rows cover the height plus one.
        // An 800×1200 view gives nodeSize 200 and 7 rows, and the first history push leaves
        // historyIndex at 0.
        NodeView.nodeSize=Math.min(w, h)/4;
		lineCount = h/NodeView.nodeSize+1;
		DebugLog.print("LINES=========="+lineCount);
		nodeViews=new NodeView[4][lineCount];
		nodeOccupied=new boolean[4][lineCount];
		nodeWidth=NodeView.nodeSize;
		initContainer();
		pushHistory();
	}
	public void setLook(boolean look){
		this.lookMode=look;
	}
	public void setNodeClick(boolean clickable){
		this.nodeClickable=clickable;
	}

	public void setNodeModel(NodeModel nodeModel) {
		// Clears the views and starts loading before the new model is assigned, then restarts the
		// refresh timer.
		this.clearNodes();
		this.loadAsync();
		this.nodeModel=nodeModel;
		this.startRefreshTimer();
	}

	public void setOnChangeListener(DesignerCallback cl) {
		this.changeListener = cl;
		// cl must not be null, because it is sent the current model at once.
		cl.onNodeDataChanged(nodeModel);
	}
	public void setState(int state) {
		// Setting the same state again reapplies it, including another history push for 1000 and
		// 1002.
		this.state = state;
		this.applyState();

	}
}
