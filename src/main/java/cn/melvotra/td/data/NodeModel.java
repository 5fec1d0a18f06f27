/*
 * Holds a graph of NodeEntity objects keyed by node id, each with a title, a screen Point and the
 * ids of the nodes it links to. parseNodes fills the map from a JSON array; callers then look
 * nodes up by id, list them, or take a copy built from each node's own copy.
 */
package cn.melvotra.td.data;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

import cn.melvotra.td.model.NodeEntity;
import cn.melvotra.td.net.TypedJsonArray;
import cn.melvotra.td.net.TypedJsonObject;
import cn.melvotra.td.utils.log.DebugLog;

public class NodeModel extends BaseModel {
	/**
	 * Keys are node ids as strings; a later node with the same id replaces the earlier one.
	 */
	private Map nodes;

	public NodeModel() {
		nodes = new HashMap();
	}

	public NodeEntity getNode(String id) {
		return (NodeEntity) nodes.get(id);
	}

	public Map getNodes() {
		return nodes;
	}

	/**
	 * Uses the node's own id as key, replacing any node already stored under it.
	 */
	public void addNode(NodeEntity node) {
		this.nodes.put(node.getNodeId(), node);
	}

	/**
	 * Stores the given map itself, so later changes to that map show through this model.
	 */
	public void setNodes(Map nodes) {
		this.nodes = nodes;
	}

	/**
	 * Throws NullPointerException when no node has this id, where getNode would return null.
	 */
	public Point getNodePoint(String id) {
		return ((NodeEntity) nodes.get(id)).getPoint();
	}

	public List getNodeList() {
		// Order follows HashMap iteration, not the order nodes were parsed or added.
		Collection values = nodes.values();
		List pointList = new ArrayList();
		Iterator iterator = values.iterator();
		while (iterator.hasNext()) {
			NodeEntity node = (NodeEntity) iterator.next();
			pointList.add(node);
		}
		return pointList;
	}

	@Override
	public String toString() {
		return "NodeModel [pointMaps=" + nodes + "]";
	}

	/** 模型复制 **/
	public NodeModel copy() {
		// The new model gets a fresh map with the same ids mapped to each node's copy() result, so
		// putting or removing entries in one model leaves the other unchanged.
		NodeModel returnInstance = new NodeModel();
		HashMap pointMaps = new HashMap();
		Set<String> keys = this.nodes.keySet();
		for (String key : keys) {
			pointMaps.put(key, ((NodeEntity) nodes.get(key)).copy());
		}
		returnInstance.setNodes(pointMaps);
		return returnInstance;
	}

	/**
	 * Adds to the existing map without clearing it; a JSONException reaches the caller and nodes
	 * parsed so far stay in place.
	 */
	public void parseNodes(String resultJson) throws JSONException {
		TypedJsonArray nodesArray = new TypedJsonArray(resultJson);
		for (int i = 0; i < nodesArray.length(); i++) {
			NodeEntity np = new NodeEntity();
			TypedJsonObject object = nodesArray.getTypedJsonObject(i);

			String id = object.getString("id");
			DebugLog.print(id);
			String px = object.getString("px");
			String py = object.getString("py");
			List toIds = new ArrayList();
			TypedJsonArray toIdArray = object.getTypedJsonArray("toIds");
			for (int j = 0; j < toIdArray.length(); j++) {
				// Each target id is stored as a string, whatever JSON type it had.
				toIds.add(toIdArray.get(j).toString());
			}
			np.setNodeId(id);
			np.setTitle(object.getString("title"));
			// px and py must be decimal integer strings; a value such as "12.5" or an empty one
			// throws NumberFormatException.
			np.setPoint(new Point(Integer.valueOf(px), Integer.valueOf(py)));
			np.setToIds(toIds);
			nodes.put(id, np);
		}
	}
}
