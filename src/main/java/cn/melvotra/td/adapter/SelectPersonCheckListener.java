package cn.melvotra.td.adapter;

import android.widget.CompoundButton;

import cn.melvotra.td.application.BaseApplication;
import cn.melvotra.td.model.ApprovalItem;
import cn.melvotra.td.utils.log.DebugLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 点击最右边的checkbox时
 * 
 */
class SelectPersonCheckListener implements CompoundButton.OnCheckedChangeListener {

	final SelectPersonAdapter adapter;

	private final ApprovalItem member;
	private final int position;

	SelectPersonCheckListener(SelectPersonAdapter adapter, int position, ApprovalItem member) {
		this.adapter = adapter;
		this.position = position;
		this.member = member;
	}

	/**
	 * The adapter's per-position array and the member's own flag are set first; position must lie
	 * inside checkedStates.
	 */
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		this.adapter.checkedStates[this.position] = isChecked;
		member.setSelected(isChecked);
		if (isChecked) {// 如果是选中

			// Presence is tested by user code, not object identity, so another ApprovalItem for
			// the same user counts as present.
			boolean have = false;
			// 查看已经选中的集合中是否已经有这个人
			List selectedUsers = BaseApplication.app.getSelectedUsers();
			for (int i = 0; i < selectedUsers.size(); i++) {
				if (((ApprovalItem)selectedUsers.get(i)).getUserCode().equals(member.getUserCode())) {
					have = true;
				}
			}
			// Each addition posts what=0 to the UI handler so the horizontal list is rebuilt.
			if (!have) {
				DebugLog.print("集合中不包含用户：" + member.getPosition());
				// 如果集合中还没有这个已选中的人员，就给集合添加这个人员
				BaseApplication.app.getSelectedUsers().add(member);
				// 然后刷新横向listview
				BaseApplication.app.getUiHandler().sendEmptyMessage(0);
			}
		} else {
			boolean have = false;
			// 查看已经选中的集合中是否已经有这个人
			List selectedUsers = BaseApplication.app.getSelectedUsers();
			for (int i = 0; i < selectedUsers.size(); i++) {
				if (((ApprovalItem)selectedUsers.get(i)).getUserCode().equals(member.getUserCode())) {
					have = true;
				}
			}
			// Removal copies every entry with a different user code into a new list and installs
			// it, so all entries for that user go. Holders of the old list do not see the change.
			// A user who is not in the list leaves it as it is.
			List remainingUsers = have ? new ArrayList<ApprovalItem>() : selectedUsers;
			if (have) {
				// 如果集合中已经有这个已选中的人员，就在集合中移出这个人员
				for (int i = 0; i < selectedUsers.size(); i++) {
					if (!((ApprovalItem)selectedUsers.get(i)).getUserCode().equals(member.getUserCode())) {
						remainingUsers.add(selectedUsers.get(i));
					}
				}
			}
			// 刷新全局集合
			BaseApplication.app.setSelectedUsers(remainingUsers);
			// 更新横向listview
			BaseApplication.app.getUiHandler().sendEmptyMessage(0);
			DebugLog.print("取消选中了，需要更新横向listview");
		}
	}
}
