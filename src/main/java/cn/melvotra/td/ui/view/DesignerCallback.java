/*
 * Declares three callbacks: node data changed, node view clicked, next node selected by id.
 */
package cn.melvotra.td.ui.view;

import cn.melvotra.td.data.NodeModel;

public interface DesignerCallback {

	public void onNodeDataChanged(NodeModel model);

	public void onNodeClicked(NodeView node);

	public void onNextNodeSelected(String nodeId);

}
