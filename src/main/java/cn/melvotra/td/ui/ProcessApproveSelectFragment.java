/*
 * Shows a side-bar-indexed contact list for picking approvers. The list is built from a JSON
 * string passed in through the fragment arguments under "selectJson". onCreateView reads the
 * arguments and the hosting activity's intent. initViews then wires the side bar to the list,
 * fills the list through showContacts and installs the item click listener, and only after that is
 * the shared BaseApplication selected-user list emptied. A response to request code 1 can instead
 * store each returned user through ContactDao and refill the list from the database.
 */
package cn.melvotra.td.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.melvotra.td.R;
import cn.melvotra.td.adapter.ProcessSelectPersonAdapter;
import cn.melvotra.td.application.BaseApplication;
import cn.melvotra.td.application.UserSessionApplication;
import cn.melvotra.td.dao.chat.ContactDao;
import cn.melvotra.td.data.ContactList;
import cn.melvotra.td.data.UserInfoModel;
import cn.melvotra.td.model.ApprovalItem;
import cn.melvotra.td.net.MyFragment;
import cn.melvotra.td.net.TypedJsonObject;
import cn.melvotra.td.ui.view.SelectPersonSideBarView;
import cn.melvotra.td.utils.DialogUtils;
import cn.melvotra.td.utils.ToastUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ProcessApproveSelectFragment extends MyFragment implements View.OnClickListener{

	private View rootView;
	private TextView dialogView;
	private SelectPersonSideBarView sideBarView;
	public ListView contactListView;
	private ProcessSelectPersonAdapter adapter;
	private List persons;
	public String fromClass = "openFlow";

	private List selectedPersons;
	private String selectJson;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// Inflated with a null parent, so the container's layout params are not applied during
		// inflation.
		rootView = inflater.inflate(R.layout.process_approve_select_fragment, null);
		// If the hosting intent has no "fromClass" extra, this sets null and replaces the
		// "openFlow" default.
		fromClass = getActivity().getIntent().getStringExtra("fromClass");
		// getArguments() must be non-null and must hold "selectJson", which showContacts parses
		// during initViews on the next line.
		selectJson = getArguments().getString("selectJson");
		initViews();
		// Runs after initViews, so each new view starts with an empty shared selection;
		// ProcessDesignerActivity reads entry 0 of this same list in onActivityResult.
		BaseApplication.getSelectedUsers().clear();
		return rootView;
	}

	/**
	 * Expects an object with a "list" array of contacts. A JSONException is only printed and
	 * leaves the list without an adapter. With a null or empty contact list it returns before
	 * hideDialog and before any adapter is set.
	 */
	private void showContacts(String result) {
		try {
			TypedJsonObject object = new TypedJsonObject(result);
			JSONArray jsonArray = object.getJSONArray("list");
			ContactList contactList = new ContactList();
			contactList.parseContactArray(jsonArray);
			persons = contactList.getContacts();
			if(persons==null||persons.size()==0){
				return;//暂时没有联系人加载
			}
			DialogUtils.hideDialog();
			adapter = new ProcessSelectPersonAdapter(getActivity(), persons,selectedPersons,bitmapUtils,contactListView);
			contactListView.setAdapter(adapter);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFinish() {
		super.onFinish();
	}

	@Override
	public void onSuccess(int requestCode, String result) {
		super.onSuccess(requestCode, result);
		switch (requestCode) {
		case 1:
			try {
				UserInfoModel model = new UserInfoModel();
				model.parseUserInfo(result);
				List users = model.getUsers();
				model.getServerTime();
				ContactDao dao = new ContactDao(getActivity());
				// Only an isUpdate of "1" writes to the database; any other value shows the
				// load-failure toast and leaves the list as it was.
				if (model.getIsUpdate().equals("1")) {
					for (int i = 0; i < users.size(); i++) {
						// Each entry is cast to ApprovalItem and matched by company id plus user
						// code, so a user already stored is updated in place rather than inserted
						// twice.
						ApprovalItem info = (ApprovalItem) users.get(i);
						//如果该用户存在了，就执行更新操作，否则插入一条新的信息
						if (dao.findByCompIdAndUserId(UserSessionApplication.appInstance.getCompId(), info.getUserCode()).size() > 0)
							dao.update(UserSessionApplication.appInstance.getCompId(), info.getUserCode(), info);
						else
							dao.insert(info);
					}
					// Re-read everything stored under the company id so the list shows all stored
					// contacts, not only the ones in this response.
					persons = dao.findByCompId(UserSessionApplication.appInstance.getCompId());
					// A new adapter is built over the database list instead of changing the old
					// one, so the current selectedPersons reference is passed in again.
					adapter = new ProcessSelectPersonAdapter(getActivity(), persons,selectedPersons,bitmapUtils,contactListView);
					contactListView.setAdapter(adapter);
					System.out.println("插入或者更新结束之后，查出来的集合大小为："+persons.size());
				}else{
					ToastUtils.showToast("联系人加载失败！");
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}


	@Override
	public void onFailure(int requestCode, String result) {
		super.onFailure(requestCode, result);
		ToastUtils.showToast("联系人加载失败！");
	}

	protected void initViews() {
		contactListView = (ListView) rootView.findViewById(R.id.select_person_lv_contact);
		sideBarView = (SelectPersonSideBarView) rootView.findViewById(R.id.select_person_sideBar);
		dialogView = (TextView) rootView.findViewById(R.id.select_person_tv_dialog);
		sideBarView.setTextView(dialogView);
		sideBarView.setListView(contactListView);
		showContacts(selectJson);
		contactListView.setOnItemClickListener(new ApproveSelectItemClickListener(this));
	}

	@Override
	public void onClick(View v) {
	}

}
