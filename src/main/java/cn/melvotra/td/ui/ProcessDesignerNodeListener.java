/*
 * Receives designer view callbacks for the process designer screen. Node clicks are ignored.
 * Choosing a next node shows a wait dialog, stores its id in toNodeId and requests that node's
 * users. Any node data change resets the toolbar buttons from the designer's current state.
 */
package cn.melvotra.td.ui;

import cn.melvotra.td.data.NodeModel;
import cn.melvotra.td.ui.view.DesignerCallback;
import cn.melvotra.td.ui.view.NodeView;
import cn.melvotra.td.utils.DialogUtils;
import cn.melvotra.td.utils.log.DebugLog;

class ProcessDesignerNodeListener implements DesignerCallback {

    public void onNodeClicked(NodeView nodeview) {
    }

    public void onNextNodeSelected(String nodeId) {
        DebugLog.print((new StringBuilder()).append("onSelectedNode点击到查询审批人数量==========================").append(nodeId).toString());
        DialogUtils.showWaitDialog(activity);
        activity.toNodeId = nodeId;
        activity.requestNodeUsers(nodeId);
    }

    public void onNodeDataChanged(NodeModel nodemodel) {
        // State 1001 leaves only deleting on and 1002 only editing on; every other state enables
        // clear, open, save, delete and edit, while redo and revoke follow canRedoNow and
        // canUndoNow.
        if (activity.designerView.getState() == 1001) {
            activity.disableClear();
            activity.disableOpen();
            activity.disableSave();
            activity.disableRedo();
            activity.disableRevoke();
            activity.disableEdit();
            activity.enableDeleting();
        } else
        if (activity.designerView.getState() == 1002) {
            activity.disableClear();
            activity.disableOpen();
            activity.disableSave();
            activity.disableRedo();
            activity.disableRevoke();
            activity.disableDelete();
            activity.enableEditing();
        } else {
            activity.enableClear();
            activity.enableOpen();
            activity.enableSave();
            activity.enableDelete();
            activity.enableEdit();
            if (!activity.designerView.canRedoNow()) {
                activity.disableRedo();
            } else {
                activity.enableRedo();
            }
            if (!activity.designerView.canUndoNow()) {
                activity.disableRevoke();
            } else {
                activity.enableRevoke();
            }
        }
    }

    ProcessDesignerNodeListener(ProcessDesignerActivity processdesigneractivity) {
        super();
        activity = processdesigneractivity;
    }

    final ProcessDesignerActivity activity;
}
