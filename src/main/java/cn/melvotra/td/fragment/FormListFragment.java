/*
 * Lists the workflow forms for the hosting activity's roomId. Each onResume sends a
 * selectFlowTable request with code 1. A successful reply is parsed into formItems and shown
 * through FormListAdapter, with a "no data" background when the list is empty. A failure of code 1
 * and any finish set an error background.
 */
package cn.melvotra.td.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.melvotra.td.R;
import cn.melvotra.td.adapter.FormListAdapter;
import cn.melvotra.td.data.FormRecordList;
import cn.melvotra.td.net.TypedJsonObject;
import cn.melvotra.td.ui.ProcessChatActivity;
import cn.melvotra.td.utils.log.DebugLog;

import java.util.List;

import org.json.JSONException;

public class FormListFragment extends BaseFragment {

	private FormListAdapter adapter;
	private View noDataView;
	private ListView listView;
	/**
	 * Replaced by the parsed records on each success, so it may be null before the first reply.
	 */
	public List formItems;

	/**
	 * 完成时
	 */
	@Override
	public void onFinish() {
		// Sets the error background on every finish, with no check of the outcome.
		listView.setBackgroundResource(R.drawable.form_error_date);
		super.onFinish();
	}

	/**
	 * 获取数据失败
	 */
	@Override
	public void onFailure(int requestCode, String responseJson) {
		super.onFailure(requestCode, responseJson);
		switch (requestCode) {
		case 1:
			DebugLog.print("-------------------------------------------" + responseJson);
			listView.setBackgroundResource(R.drawable.form_error_date);
			break;
		}
	}

	/**
	 * 获取数据成功
	 */
	@Override
	public void onSuccess(int requestCode, String responseJson) {
		super.onSuccess(requestCode, responseJson);
		try {
			switch (requestCode) {
				case 1:
					FormRecordList records = new FormRecordList();
					records.parseRecords(responseJson);
					formItems = records.getRecords();
					adapter = new FormListAdapter(getActivity(), formItems);
					listView.setAdapter(adapter);
					// A null or empty list shows the "no data" drawable. Otherwise the background
					// is cleared so the rows show alone.
					if(formItems != null && formItems.size() > 0){
						listView.setBackground(null);
					}else{
						listView.setBackgroundResource(R.drawable.form_no_date);
					}
					break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void loadFormList(){
		super.prepareRequest();
		TypedJsonObject jsonobj = null;
		try {
			jsonobj = new TypedJsonObject();
			// Needs the fragment to sit in a ProcessChatActivity, whose roomId names the room.
			jsonobj.put("roomName", ((ProcessChatActivity) getActivity()).roomId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sendRequest(1, "/workflow.action?", "selectFlowTable", jsonobj.toString());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.form_list_view, container, false);

		listView = (ListView) v.findViewById(R.id.form_list);
		// Starts with no background until a reply chooses one.
		listView.setBackground(null);

		noDataView = v.findViewById(R.id.no_date_view);
		// The empty view and the list each get their own FormListSwipeListener, so the same touch
		// handling works on both.
		noDataView.setOnTouchListener(new FormListSwipeListener(this, getActivity()));
		listView.setOnTouchListener(new FormListSwipeListener(this, getActivity()));
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume, so returning to this screen always asks the server again.
		loadFormList();
	}
}
