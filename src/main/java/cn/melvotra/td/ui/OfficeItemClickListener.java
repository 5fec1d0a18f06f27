/*
 * Opens the conversation for a tapped office-list row, choosing the screen from the row's type.
 * Rows are ApprovalRecord objects from activity.officeList: type "1" opens ChatActivity, type "2"
 * opens ProcessChatActivity, and any other type does nothing. Both paths copy the row's chat type,
 * room and description fields into extras with state 2 and way 1, and start the screen through the
 * parent activity with the same transition animations.
 */
package cn.melvotra.td.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import java.io.Serializable;

import cn.melvotra.td.R;
import cn.melvotra.td.dao.chat.ContactDao;
import cn.melvotra.td.application.UserSessionApplication;
import cn.melvotra.td.model.ApprovalRecord;
import cn.melvotra.td.utils.log.DebugLog;

class OfficeItemClickListener implements OnItemClickListener {

	final OfficeActivity activity;

	OfficeItemClickListener(OfficeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// An empty list ignores the click; otherwise position is used directly as the list index.
		if (activity.officeList.size() > 0) {
			if (((ApprovalRecord) activity.officeList.get(position)).getType().equals("1")) {
				Intent intent = new Intent(activity, ChatActivity.class);
				// The condition holds only when the chat type is "0"; only then is a contact
				// looked up and attached.
				if (!((ApprovalRecord) activity.officeList.get(position)).getChatType().equals("1")
						&& ((ApprovalRecord) activity.officeList.get(position)).getChatType()
								.equals("0")) {
					ContactDao userDao = new ContactDao(activity.getApplicationContext());
					// Cleared first, so a row without the other user's id passes no earlier row's user.
					activity.items = null;
					if (((ApprovalRecord) activity.officeList.get(position)).getOtherUserId() != null) {
						
						// Looks up the other user's contacts within the current company by its
						// comp id; items is an activity field, so the result stays there after the
						// click.
						activity.items = userDao
								.findByCompIdAndUserId(UserSessionApplication
										.appInstance.getCompId(),
										((ApprovalRecord) activity.officeList.get(position))
												.getOtherUserId());
					}

					if (activity.items != null && activity.items.size() > 0) {
						// Only the first match is sent, as a Serializable "user" extra; no match
						// sends no user.
						intent.putExtra("user", (Serializable) activity.items.get(0));
					}
				}
				intent.putExtra("CHATTYPE", ((ApprovalRecord) activity.officeList.get(position)).getChatType());
				intent.putExtra("state", 2);
				intent.putExtra("way", 1);
				intent.putExtra("roomId", ((ApprovalRecord) activity.officeList.get(position))
						.getRoomId());
				intent.putExtra("roomNumber", ((ApprovalRecord) activity.officeList
						.get(position)).getRoomNumber());
				intent.putExtra("canChange", ((ApprovalRecord) activity.officeList.get(position))
						.getCanChange());
				intent.putExtra("description", ((ApprovalRecord) activity.officeList
						.get(position)).getDescription());
				// Started and animated through getParent(), the activity hosting this one.
				activity.getParent().startActivity(intent);
				activity.getParent().overridePendingTransition(R.drawable.out_of_right,
						R.drawable.out_of_left);
			} else if (((ApprovalRecord) activity.officeList.get(position)).getType().equals("2")) {
				DebugLog.print("流程标题"
						+ ((ApprovalRecord) activity.officeList.get(position)).getDescription());
				DebugLog.print("进入流程状态2=2");
				Intent intent = new Intent(activity, ProcessChatActivity.class);
				intent.putExtra("CHATTYPE", ((ApprovalRecord) activity.officeList.get(position)).getChatType());
				intent.putExtra("state", 2);
				intent.putExtra("way", 1);
				intent.putExtra("roomId", ((ApprovalRecord) activity.officeList.get(position))
						.getRoomId());
				intent.putExtra("roomNumber", ((ApprovalRecord) activity.officeList
						.get(position)).getRoomNumber());
				intent.putExtra("canChange", ((ApprovalRecord) activity.officeList.get(position))
						.getCanChange());
				intent.putExtra("description", ((ApprovalRecord) activity.officeList
						.get(position)).getDescription());
				// Process rows also pass flowId and the flow version, which chat rows do not.
				intent.putExtra("flowId", ((ApprovalRecord) activity.officeList
						.get(position)).getFlowId());
				intent.putExtra("version", ((ApprovalRecord) activity.officeList
						.get(position)).getFlowVersion());
				activity.getParent().startActivity(intent);
				activity.getParent().overridePendingTransition(R.drawable.out_of_right,
						R.drawable.out_of_left);
			}
		}
	}

}
