/*
 * Serializable node of a directed graph, holding an id, a title, a screen position and the ids of
 * the nodes it points to. Edges are stored only as target ids in toIds, so callers resolve them
 * against other nodes by id. The Point is written and read by hand in writeObject and readObject.
 * copy builds a node whose list and Point are new objects.
 */
package cn.melvotra.td.model;

import android.graphics.Point;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class NodeEntity implements Serializable{

	private String nodeId;
	private String title;
	private transient Point point;// android Point is not Serializable: writeObject keeps x and y
	private List<String> toIds = new ArrayList<String>();//这个节点的所有下一个节点

	public String getNodeId() {
		return nodeId;
	}

	public void setPoint(Point point) {
		this.point = point;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public void setToIds(List<String> toIds) {
		this.toIds = toIds;
	}

	public List<String> getToIds() {
		return toIds;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	@SuppressWarnings("rawtypes")
	public void addToId(String id) {
		this.toIds.add(id);
		// Rebuilding the list through a HashSet drops a repeated id, but it leaves the list in the
		// set's iteration order, so insertion order is not preserved.
		HashSet  h = new HashSet(toIds);
		toIds.clear();       
		toIds.addAll(h);
	}

	public Point getPoint() {
		return point;
	}

	public void removeToId(String id) {
		// Removes only the first equal entry. If every id was added through addToId, there is at
		// most one.
		this.toIds.remove(id);
	}

	public NodeEntity copy() {
		NodeEntity node = new NodeEntity();
		List<String> ids = new ArrayList<String>();
		Point p = new Point();
		// point must be non-null here and in toString, or a NullPointerException is thrown.
		p.x = point.x;
		p.y = point.y;

		for (String str : toIds)
			ids.add(str);

		node.setNodeId(nodeId);
		node.setTitle(title);
		node.setPoint(p);
		node.setToIds(ids);
		return node;
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		// The presence flag is written first so readObject knows whether x and y follow. Both
		// methods must keep the same order of flag, x, y.
		out.writeBoolean(point != null);
		if (point != null) {
			out.writeInt(point.x);
			out.writeInt(point.y);
		}
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		if (in.readBoolean()) {
			point = new Point(in.readInt(), in.readInt());
		}
	}

	@Override
	public String toString() {
		return "NodeEntity [id=" + nodeId + ", title=" + title + ", point=["
				+ point.x + "," + point.y + "], toIds=" + toIds.toString()
				+ "]";
	}

}
