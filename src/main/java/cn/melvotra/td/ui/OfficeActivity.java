/*
 * Shows the current user's office rooms, first from the local OfficeDao cache and then refreshed
 * from the server. loadOffices fills the list from the cache, builds a paging request with the
 * session credentials and sends it. onSuccess dispatches on the request type: refresh and
 * load-more both merge the returned rooms into the DAO and rebuild the list from it, and delete
 * removes one room. onFinish and onFailure hide the loading view and end both pull states whatever
 * the type. A connectivity receiver and an EventBus subscription live from onCreate/initListeners
 * until onDestroy, and a RefreshEvent reloads the first page.
 */
package cn.melvotra.td.ui;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.melvotra.td.R;
import cn.melvotra.td.adapter.OfficeAdapter;
import cn.melvotra.td.application.BaseApplication;
import cn.melvotra.td.application.PreferenceUtil;
import cn.melvotra.td.application.UserSessionApplication;
import cn.melvotra.td.data.MessageList;
import cn.melvotra.td.dao.chat.OfficeDao;
import cn.melvotra.td.event.RefreshEvent;
import cn.melvotra.td.net.MyActivity;
import cn.melvotra.td.net.TypedJsonObject;
import cn.melvotra.td.office.OfficeItem;
import cn.melvotra.td.ui.view.refreshview.OfficePullToRefreshLayout;
import cn.melvotra.td.utils.ToastUtils;
import cn.melvotra.td.utils.log.DebugLog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Office room list screen. Rooms are cached locally per user id through OfficeDao and refreshed
 * from the server. Request type 1 is pull-to-refresh, 2 is load-more and 3 is delete.
 */
public class OfficeActivity extends MyActivity implements View.OnClickListener{

	private OfficeAdapter adapter;
	ListView listView;
	int selectedPosition;
	/**
	 * Count of successful load-more pages; a load-more asks for start pageNumber+1, so 0 sends
	 * "1". A refresh sends "0" and leaves this counter unchanged.
	 */
	private int pageNumber = 0;
	private int pageSize = 10; 
	private int loadCount = 0;
	OfficePullToRefreshLayout refreshLayout;
	LinearLayout netErrorLayout;
	private BroadcastReceiver networkReceiver;
	private LinearLayout contentLayout;
	private LinearLayout emptyLayout;
	/**
	 * Shown in onCreate before the first request and hidden on every success, failure and finish.
	 */
	View loadDialogView;
	boolean resumed = false;
	List items;
	List officeList = new ArrayList();
	/**
	 * Given to BaseApplication as the process handler in onCreate.
	 */
	private Handler handler = new OfficeHandler(this);

	
	
	
	/**
	 * Shows cached rows before the network call so the list has content while waiting. With an
	 * empty cache the adapter is built but not attached, leaving the list as it was.
	 */
	final void loadOffices(String url,String request,int type)
	{
		super.onRefresh();
		OfficeDao officeDao = new OfficeDao(getApplicationContext());
		if(!TextUtils.isEmpty(UserSessionApplication.appInstance.getCurrentUserId()))
		{
			
			officeList = officeDao.queryByUser(UserSessionApplication.appInstance.getCurrentUserId());
			adapter = new OfficeAdapter(this.getApplicationContext(), officeList,bitmapUtils);
	    	if(officeList.size() > 0)
	    	{
	    		listView.setAdapter(adapter);
	    		listView.setBackground(getResources().getDrawable(R.color.public_white));
	    		listView.setSelection(selectedPosition);
	    	}
		}else{
			DebugLog.print("UserId="+"OfficeActivity==---"+"为空");
		}
		try {
			TypedJsonObject jsonObject = new TypedJsonObject();
			// Saved preferences are used only when all three session values are empty; if any one
			// is set, the session values are sent as they are, even those that are empty.
			if(TextUtils.isEmpty(UserSessionApplication.appInstance.getCompId()) && TextUtils.isEmpty(UserSessionApplication.appInstance.getLoginName())
					&& TextUtils.isEmpty(UserSessionApplication.appInstance.getCurrentUserId()))
			{
				jsonObject.put("compId", PreferenceUtil.loadString("compId", ""));
				jsonObject.put("loginName", PreferenceUtil.loadString("loginName", ""));
				jsonObject.put("userId", PreferenceUtil.loadString("userId", ""));
			}
			else
			{
				jsonObject.put("compId", UserSessionApplication.appInstance.getCompId());
				jsonObject.put("loginName", UserSessionApplication.appInstance.getLoginName());
				jsonObject.put("userId", UserSessionApplication.appInstance.getCurrentUserId());
			}
			if(type == 1)
			{
				jsonObject.put("start","0");
			}else{
				jsonObject.put("start", pageNumber+1+"");
			}
			jsonObject.put("limit", pageSize+"");
			sendRequest(type, url, request, jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Ends both refresh and load-more states, because the type of the finished request is not
	 * known here.
	 */
	@Override
	public void onFinish() {
		super.onFinish();
		loadDialogView.setVisibility(View.GONE);
		refreshFailed();
		loadMoreFailed();
	}
	
	
	@SuppressWarnings("unchecked")
	@Override
	public void onSuccess(int type, String result) {
		super.onSuccess(type, result);
		switch (type) {
		case 1://下拉刷新
			DebugLog.print("网络请求成功2");
			MessageList messages = new MessageList(this);
			try {
				messages.parseMessages(result);
				loadDialogView.setVisibility(View.GONE);
				List<OfficeItem> list = messages.getMessages();
				OfficeDao dao2 = new OfficeDao(getApplicationContext());
				for (int i = 0; i <list. size(); i++) {
					OfficeItem record = list.get(i);
					// Stores each room's name under the key roomId + "create"; only the refresh
					// path does this.
					PreferenceUtil.saveString(record.getRoomId()+"create",record.getRoomName());
					// Updates when the user already has a row for this room and inserts otherwise,
					// so each room is stored once per user.
					if(dao2.queryByRoom(UserSessionApplication.appInstance.getCurrentUserId(), record.getRoomId()).size() >0)
					{
						//更新
						dao2.update(UserSessionApplication.appInstance.getCurrentUserId(), record.getRoomId(), record);
					}else
					{
						//存新数据
						dao2.insert(record);
					}
				}
				if(!TextUtils.isEmpty(UserSessionApplication.appInstance.getCurrentUserId()))
				{
					// Re-reads all of the user's rooms from the DAO, so the list shows cached
					// rooms plus those just merged, not only this page.
					officeList = dao2.queryByUser(UserSessionApplication.appInstance.getCurrentUserId());
					adapter = new OfficeAdapter(this.getApplicationContext(), officeList,bitmapUtils);
					if(officeList.size() > 0)
					{
						listView.setBackground(getResources().getDrawable(R.color.public_white));
						listView.setAdapter(adapter);
						listView.setSelection(selectedPosition);
					}else{
						// An empty result swaps in the no-data background but keeps whatever
						// adapter the list already had.
						listView.setBackgroundResource(R.drawable.office_datanull_bg);
					}
				}else{
					DebugLog.print("OfficeActivity=UserId===为空");
				}
				refreshDone();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case 2://上拉加载
			DebugLog.print("上拉加载-网络请求成功2");
			messages = new MessageList(this);
			try {
				messages.parseMessages(result);
				List<OfficeItem> list = messages.getMessages();
				loadDialogView.setVisibility(View.GONE);
				OfficeDao dao2 = new OfficeDao(getApplicationContext());
				for (int i = 0; i <list. size(); i++) {
					OfficeItem record = list.get(i);
					if(dao2.queryByRoom(UserSessionApplication.appInstance.getCurrentUserId(), record.getRoomId()).size() >0)
					{
						//更新
						dao2.update(UserSessionApplication.appInstance.getCurrentUserId(), record.getRoomId(), record);
					}else
					{
						//存新数据
						dao2.insert(record);
					}
				}
				if(!TextUtils.isEmpty(UserSessionApplication.appInstance.getCurrentUserId()))
				{
					officeList = dao2.queryByUser(UserSessionApplication.appInstance.getCurrentUserId());
					adapter = new OfficeAdapter(this.getApplicationContext(), officeList,bitmapUtils);
					if(officeList.size() > 0)
					{
						listView.setBackground(getResources().getDrawable(R.color.public_white));
						listView.setAdapter(adapter);
						// Runs OfficeScrollRunnable 50 ms later, after the new adapter has been
						// attached.
						listView.postDelayed(new OfficeScrollRunnable(this), 50);
					}else{
						listView.setBackgroundResource(R.drawable.office_datanull_bg);
					}
				}else{
					DebugLog.print("OfficeActivity-UserId===为空");
				}
				System.out.println("页数为："+pageNumber);
				// Advanced only after a successful parse; on a JSONException the next load-more
				// asks for the same start again. After the first load-more it is 1, so the next
				// request sends start "2".
				++pageNumber;
				loadMoreDone();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case 3:
			DebugLog.print("删除-网络请求成功3");
			try {
				DebugLog.print("-----------------------------------------"+result);
				// The reply carries isDelete and roomName; roomName is compared with each item's
				// room id.
				TypedJsonObject json = new TypedJsonObject(result);
				String isDelete = json.getString("isDelete");
				String roomName = json.getString("roomName");
				// Any value other than "true" is treated as no permission.
				if(isDelete.equals("true"))
				{
					OfficeDao officeDao = new OfficeDao(this);
					officeDao.deleteByRoom(roomName, UserSessionApplication.appInstance.getCurrentUserId());
					ToastUtils.showToast("房间删除成功！");
					// Only the first matching room is removed. The adapter gets the edited list
					// and is notified rather than rebuilt.
					for (int i = 0; i <officeList.size(); i++) {
						OfficeItem temp = (OfficeItem) officeList.get(i);
						if(temp.getRoomId().equals(roomName))
						{
							officeList.remove(i);
							break;
						}
					}
					adapter.setOffice(officeList);
					adapter.notifyDataSetChanged();
				}else{
					ToastUtils.showToast("该房间您无权删除！");
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onFailure(int type, String result) {
		super.onFailure(type, result);
		DebugLog.print("刷新失败的时候结束刷新状态");
		// Same clean-up as onFinish: hide the loader and end both pull states.
		loadDialogView.setVisibility(View.GONE);
		refreshFailed();
		loadMoreFailed();
	}
	/**
	 * Looks up views, so it must run after setContentView; onCreate calls it before loadOffices,
	 * which needs listView and loadDialogView.
	 */
	@Override
	protected void initListeners() 
	{
		netErrorLayout = (LinearLayout) findViewById(R.id.office_ll_net_error);
		netErrorLayout.setVisibility(View.GONE);
		netErrorLayout.setOnClickListener(this);
		loadDialogView = findViewById(R.id.office_ll_load_dialog);
		emptyLayout = (LinearLayout) findViewById(R.id.empty_layout);
		contentLayout = (LinearLayout) findViewById(R.id.content_layout);
		// 注册网络监听广播
		networkReceiver = new OfficeNetworkReceiver(this);
		IntentFilter networkReceiverFilter = new IntentFilter();
		networkReceiverFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(networkReceiver, networkReceiverFilter);
		listView = (ListView)findViewById(R.id.office_lv_listview);
		listView.setOnItemClickListener(new OfficeItemClickListener(this));
		listView.setOnScrollListener(new OfficeScrollListener(this));
		refreshLayout = (OfficePullToRefreshLayout)findViewById(R.id.refresh_view1);
		refreshLayout.setOnRefreshListener(new OfficeRefreshListener(this));
	}

	@Override
	public void finish() {
		// Undoes the debug mode switched on in onCreate.
		BaseApplication.app.setDebugMode(false);
		super.finish();
	}
	/**
	 * 下拉刷新成功后发Handler消息
	 */
	public void refreshDone() {
		DebugLog.print("下拉刷新成功了");
		// Each of these four methods posts to a fresh handler 400 ms later rather than changing
		// the pull state at once.
		new OfficeRefreshDoneHandler(this).sendEmptyMessageDelayed(0, 400);
	}
	public void refreshFailed()
	{
		new OfficeRefreshFailedHandler(this).sendEmptyMessageDelayed(0, 400);
	}
	/**
	 * 上拉加载成功之后调用此方法
	 */
	public void loadMoreDone() {
		DebugLog.print("上拉刷新成功了");
		new OfficeLoadMoreDoneHandler(this).sendEmptyMessageDelayed(0, 400);
	}
	public void loadMoreFailed()
	{
		new OfficeLoadMoreFailedHandler(this).sendEmptyMessageDelayed(0, 400);
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.office_ll_net_error:
			// Tapping the network-error bar calls openWirelessSettings.
			openWirelessSettings();
			break;
		default:
			break;
		}
		
	}
	/**
	 * Order matters: layout, then handler registration and view lookup, then the EventBus
	 * subscription, and only then the first refresh request. It also clears the "NewsRed"
	 * preference and sends message 1 to the chat list handler.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.app.setDebugMode(true);
		setContentView(R.layout.office_activity);
		BaseApplication.app.setProcessHandler(handler);
		initListeners();
		PreferenceUtil.saveString("NewsRed", "");
		BaseApplication.app.getChatListHandler().sendEmptyMessage(1);
		EventBus.getDefault().register(this);
		loadDialogView.setVisibility(View.VISIBLE);
		loadOffices("/flowWorkItem.action?","selectWorkItemByAll",1);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		DebugLog.print("销毁了OfficeActivity");
		EventBus.getDefault().unregister(this);
		// The receiver is unregistered only if initListeners created it.
		if(networkReceiver != null){
			unregisterReceiver(networkReceiver);
			}
	}
	/**
	 * EventBus刷新
	 */
	public void onEventMainThread(RefreshEvent event)
	{
		loadOffices("/flowWorkItem.action?","selectWorkItemByAll",1);
	}
	@Override
	public void onResume() {
		super.onResume();
		// Set to true on every resume and never reset in this class.
		resumed = true;
	}

}
