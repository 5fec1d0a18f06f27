package cn.melvotra.td.ui.view;

import cn.melvotra.td.data.NodeModel;

/**
 * Callbacks the designer uses for node data changes, node clicks and text changes.
 */
public interface DesignerCallback {

	public void onNodeDataChanged(NodeModel old);

	public void onNodeClicked(NodeView old);

	public void onTextChanged(String old);

}
