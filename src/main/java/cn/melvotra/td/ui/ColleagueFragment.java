/*
 * Shows the company's colleagues: first the rows already in the local ContactDao store, then an
 * incremental list from the server, requested since the last server time kept in CompTimeDao.
 * onCreateView builds the list with a count footer and side bar, then loadContacts shows the
 * stored rows and sends request 1. onSuccess saves the server time, merges the returned users into
 * the store when the update flag is "1", and rebuilds the adapter from the store. Pull-to-refresh
 * results go through handlers delayed by 400 ms: success after a parsed response, and failure from
 * onFailure and from every onFinish.
 */
package cn.melvotra.td.ui;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.melvotra.td.R;
import cn.melvotra.td.adapter.ContactAdapter;
import cn.melvotra.td.application.PreferenceUtil;
import cn.melvotra.td.application.UserSessionApplication;
import cn.melvotra.td.dao.chat.CompTimeDao;
import cn.melvotra.td.dao.chat.ContactDao;
import cn.melvotra.td.data.UserInfoModel;
import cn.melvotra.td.model.ApprovalItem;
import cn.melvotra.td.net.MyFragment;
import cn.melvotra.td.net.RequestManager;
import cn.melvotra.td.net.TypedJsonObject;
import cn.melvotra.td.ui.view.SideBarView;
import cn.melvotra.td.ui.view.refreshview.PullToRefreshLayout;
import cn.melvotra.td.utils.log.DebugLog;

import java.util.List;

import org.json.JSONException;

/**
 * 同事
 */
public class ColleagueFragment extends MyFragment {
	public ListView listView;
	private TextView totalText;
	ContactAdapter adapter;
	/**
	 * Raw list read from ContactDao for this company; compTimeDao is created in loadContacts, and
	 * onSuccess relies on that having run.
	 */
	private List contacts;
	private CompTimeDao compTimeDao;
	PullToRefreshLayout refreshLayout;
	private SideBarView sideBar;
	private TextView dialogText;
	private View rootView;
	
	/**
	 * Set to true in onResume; nothing here sets it back.
	 */
	boolean resumed = false;
	
	/**
	 * Handler built around this fragment.
	 */
	public Handler messageHandler = new ColleagueHandler(this);

	@Override
	public void onFinish() {
		super.onFinish();
		scheduleRefreshFailure();
	}

	@Override
	public void onSuccess(int actionId, String response) {
		super.onSuccess(actionId, response);
		
		try{
			// Only action 1, the colleague query, is handled. A JSON error is printed and skips
			// both the merge and the success handler.
			if (actionId == 1) {
				//查询同事列表
				UserInfoModel model = new UserInfoModel();
				model.parseUserInfo(response);
				
				List users = model.getUsers();
				String nowTime = model.getServerTime();
				// The server time is stored first, so the next loadContacts asks only for changes
				// after it.
				compTimeDao.updateCompTime(UserSessionApplication.appInstance.getCompId(), nowTime);//存储本次加载的最新时间
				
				ContactDao contactDao = new ContactDao(getActivity());
				// The store and the adapter change only when the update flag is "1"; otherwise the
				// list loaded from the store stays.
				if (model.getIsUpdate().equals("1")) {
					for (int i = 0; i<users.size(); i++) {
						ApprovalItem item = (ApprovalItem)users.get(i);
	
						List retlist = contactDao.findByCompIdAndUserId(UserSessionApplication.appInstance.getCompId(), item.getUserCode());
						// A user already stored under this company and user code is updated, and
						// its head photo cache is cleared under serverUrl + "/tdoaFile/" +
						// comment, the same key for disk and memory. Otherwise the user is
						// inserted, so a user listed twice in one response is inserted and then
						// updated.
						if (retlist.size() > 0) {
							
							String headPhotoRealPath = RequestManager.serverUrl() + "/tdoaFile/"+item.getComment();
							bitmapUtils.clearDiskCache(headPhotoRealPath);
							String headPhotoSmallPath = RequestManager.serverUrl() + "/tdoaFile/"+item.getComment();
							bitmapUtils.clearMemoryCache(headPhotoSmallPath);
							
							contactDao.update(
									UserSessionApplication.appInstance.getCompId(),
									item.getUserCode(),
									item);
						} else {
							contactDao.insert(item);
						}
					}
					
					// Reads the whole company list back from the store, so the adapter shows old
					// and new rows together, not just the response.
					contacts = contactDao.findByCompId(UserSessionApplication.appInstance.getCompId());
					System.out.println("插入或者更新结束之后，查出来的集合大小为："+contacts.size());
					
					adapter = new ContactAdapter(getActivity(), contacts, bitmapUtils,listView);// 此时，adapter中的数据源已经是最新的
					listView.setAdapter(adapter);
					totalText.setText(adapter.getCount() + "位联系人");
				}
				
				scheduleRefreshSuccess();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFailure(int actionId, String errormsg) {
		super.onFailure(actionId, errormsg);
		scheduleRefreshFailure();
	}

	/**
	 * Each call makes a new handler and posts message 0 to it after 400 ms.
	 */
	public void scheduleRefreshSuccess() {
		Handler h = new ColleagueRefreshSuccessHandler(this);
		h.sendEmptyMessageDelayed(0,400);
	}
	
	public void scheduleRefreshFailure() {
		Handler h = new ColleagueRefreshFailureHandler(this);
		h.sendEmptyMessageDelayed(0,400);
	}

	/**
	 * Shows what is stored, then asks the server for changes; the answer reaches onSuccess with
	 * action id 1.
	 */
	protected void loadContacts() {
		super.initData();
		
		compTimeDao = new CompTimeDao(getActivity());//同事最新创建时间表
		DebugLog.print("compid:"+UserSessionApplication.appInstance.getCompId());
		
		// Last stored server time for this company, sent as updateTime.
		String contactTime = compTimeDao.queryCompTimeField(UserSessionApplication.appInstance.getCompId(), "contactTime");
		
		// On first use of an account, time "0" is stored and sent, asking for the full list. With
		// an empty company id nothing is stored, and the empty time is sent as it is.
		if(TextUtils.isEmpty(contactTime) && !UserSessionApplication.appInstance.getCompId().equals("")){
			//若首次使用该帐号，则插入一条数据到同事最新创建时间表
			compTimeDao.insertCompTime(UserSessionApplication.appInstance.getCompId(), "0");
			contactTime = "0";
		}
		else {
			System.out.println("时间为："+contactTime);
		}
		
		
		ContactDao contactDao = new ContactDao(getActivity());
	    contacts=contactDao.findByCompId(UserSessionApplication.appInstance.getCompId());
		int contactCount = 0;
		if (contacts != null ) {
			contactCount = contacts.size();
		}
		adapter = new ContactAdapter(getActivity(), contacts, bitmapUtils,listView);// 此时，adapter中的数据源是上述列表，里面可能有旧数据
		listView.setAdapter(adapter);
		// The footer shows the contact count, or a loading text while the store is empty.
		if (adapter.getCount() > 0) {
			totalText.setText(adapter.getCount() + "位联系人");
		}else{
			totalText.setText("正在加载中...");
		}
		
			try {
				TypedJsonObject object = new TypedJsonObject();
				// Falls back to the compId saved in preferences when the company id is empty.
				if (!TextUtils.isEmpty(UserSessionApplication.appInstance.getCompId())) {
					object.put("compId", UserSessionApplication.appInstance.getCompId());
				} else {
					object.put("compId", PreferenceUtil.loadString("compId", ""));
				}
				
				// The request goes to "/contacts.action?" with method "searchColleague".
				object.put("updateTime", contactTime);
				
				// 从网络加载同事列表
				sendRequest(1, "/contacts.action?", "searchColleague", object.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The footer is added before loadContacts sets an adapter; on older Android versions
		// adding a footer after setAdapter throws.
		rootView = inflater.inflate(R.layout.fragment_colleague, null);
		listView = (ListView) rootView.findViewById(R.id.colleague_lv_Contact);

		View userFooterView = View.inflate(getActivity(), R.layout.fragment_colleague_item_footer, null);
		
		// The footer is not selectable, so a tap on it is not an item click.
		listView.addFooterView(userFooterView, null, false);

		totalText = (TextView)userFooterView.findViewById(R.id.colleague_tv_total);
		
		sideBar = (SideBarView) rootView.findViewById(R.id.colleague_sideBar);
		dialogText = (TextView) rootView.findViewById(R.id.colleague_tv_dialog);
		// The side bar shows its letter in dialogText and works on listView.
		sideBar.setTextView(dialogText);
		sideBar.setListView(listView);

		totalText.setOnClickListener(new UnhandledClickListener(this));

		// Runs before the item and refresh listeners are set, so the first request is sent while
		// the view is being built.
		loadContacts();

		// 设置item点击的监听器
		listView.setOnItemClickListener(new ColleagueItemClickListener(this));
		
		refreshLayout = (PullToRefreshLayout) rootView.findViewById(R.id.refresh_view);
		refreshLayout.setOnRefreshListener(new ColleagueRefreshListener(this));
		
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		resumed = true;
	}
	
}
