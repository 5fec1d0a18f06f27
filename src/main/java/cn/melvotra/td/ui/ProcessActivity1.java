/*
 * Offers the same flow preview and chat start as a grid screen, with a looping image banner on
 * top. initListeners builds six grid items from parallel icon and text arrays; each item's id (0
 * to 5) selects a flow code. A tap runs startProcess, which uses JSON stored in ProcessDao or else
 * asks the server with request code 1. A long press always asks the server with request code 2,
 * and onSuccess then caches and previews, or opens ProcessChatActivity. onCreate sets the layout,
 * registers the handler, wires the grid and the network receiver, and only then builds the banner
 * pages.
 */
package cn.melvotra.td.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import cn.melvotra.td.R;
import cn.melvotra.td.adapter.ProcessGirdViewAdapter;
import cn.melvotra.td.application.BaseApplication;
import cn.melvotra.td.application.UserSessionApplication;
import cn.melvotra.td.dao.chat.ProcessDao;
import cn.melvotra.td.net.MyActivity;
import cn.melvotra.td.net.TypedJsonObject;
import cn.melvotra.td.model.BannerPage;
import cn.melvotra.td.ui.view.viewpager.CycleViewPager;
import cn.melvotra.td.ui.view.viewpager.PageChangeListener;
import cn.melvotra.td.utils.BannerViewUtils;
import cn.melvotra.td.utils.DialogUtils;
import cn.melvotra.td.utils.log.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 流程界面
 * 点击预览流程，长按发起流程会话
 */
public class ProcessActivity1 extends MyActivity implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	private BroadcastReceiver receiver; 			//监测网络变化接收器
	private GridView gridView;
	private ProcessGirdViewAdapter adapter;
	/**
	 * Holds the banner views with one extra copy at each end. The banners list holds one model per
	 * image, with no copies.
	 */
	private List<View> pageViews = new ArrayList<View>(); 
	private List<BannerPage> banners = new ArrayList<BannerPage>();	
	/**
	 * Three images give three BannerPage models and five page views in setupBanner.
	 */
	private int[] bannerImages = new int[] { R.drawable.pic_01,R.drawable.pic_02, R.drawable.pic_03};
	LinearLayout netErrorLayout;
	CycleViewPager viewPager;
	private String[] gridTexts = null;
	private int[] gridIcons = null;
	/**
	 * Built with this activity at construction and handed to BaseApplication.setSelectHandler in
	 * onCreate.
	 */
	private Handler handler = new ProcessActivity1Handler(this);
	float lastOffset = 0f;

	/**
	 * 缓存预览页面
	 */
	private void openPreview(String objectJson, boolean isCache){
		try {
			TypedJsonObject trsInfo = new TypedJsonObject(objectJson);
			String name = trsInfo.getString("name");
			String flowId  = trsInfo.getString("id");
			String version = trsInfo.getString("version");
			
			// True only for a fresh server reply (request code 1); JSON already read from the
			// table is not stored again.
			if (isCache) {
				ProcessDao dao = new ProcessDao(this);
				// The row is keyed by flowId, user id and company id, the same values startProcess
				// queries by.
				dao.insert(flowId, objectJson,
						UserSessionApplication.appInstance.getCurrentUserId(),
						UserSessionApplication.appInstance.getCompId(),"");
			}
			
			Intent intent = new Intent(this, ProcessPreviewActivity.class);
			DebugLog.print("是执行了这里");
			DebugLog.print("multichatAct");
			DebugLog.print("flowId="+flowId);
			DebugLog.print("version="+version);
			// Every preview gets the fixed extras toClass 3, empty caseId and workItemId, and
			// click false.
			intent.putExtra("toClass",3);
			intent.putExtra("flowId", flowId);
			intent.putExtra("version", version);
			intent.putExtra("caseId", "");
			intent.putExtra("workItemId", "");
			intent.putExtra("click", false);
			startActivity(intent);
			
			//活动跳转之前记得隐藏加载框
			DialogUtils.hideDialog();
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 发起预览
	 * @param flowId 流程编号
	 */
	private void startProcess(String flowId) {
		String processJson;
		ProcessDao dao = new ProcessDao(this);
		// The arguments are ordered compId, userId, flowId and column name; insert takes flowId,
		// json, userId, compId.
		processJson = dao.queryField(UserSessionApplication.appInstance.getCompId(),
				UserSessionApplication.appInstance.getCurrentUserId(),
				flowId, "process_json");
		DebugLog.print("*********************************" +processJson);
		// A null or empty result means nothing is stored for this company, user and flow, so the
		// flow is fetched and cached by onSuccess.
		if (!TextUtils.isEmpty(processJson)) {
			openPreview(processJson, false);
		} else {
			requestPreviewFlow(flowId);
		}
	}
	
	@SuppressLint("NewApi")
	private void setupBanner() {
		// The fragment must be declared in the text4 layout; otherwise viewPager is null and the
		// setters below fail.
		viewPager = (CycleViewPager) getFragmentManager().findFragmentById(R.id.fragment_cycle_viewpager_content);// viewpager
		// 初始化图片
		for (int i = 0; i < bannerImages.length; i++) {
			BannerPage pageBanner = new BannerPage();
			pageBanner.setImageId(bannerImages[i]);
			banners.add(pageBanner);
		}
		// For images A, B and C, pageViews becomes [C, A, B, C, A]: the last page goes first and
		// the first page goes last around the normal order, with loop enabled below.
		pageViews.add(BannerViewUtils.createBanner(this,banners.get(banners.size() - 1).getImageId()));// 最后一页
		for (int i = 0; i < banners.size(); i++) {
			pageViews.add(BannerViewUtils.createBanner(this, banners.get(i).getImageId()));// 顺序
		}
		pageViews.add( BannerViewUtils.createBanner(this, banners.get(0).getImageId()));// 第一页
		viewPager.setLoopEnabled(true);
		// Takes the padded view list along with the unpadded banners list, so their sizes differ
		// by two.
		viewPager.setPages(pageViews, banners, pageListener);
		viewPager.setAutoPlay(true);
		viewPager.setAutoPlayInterval(2000);
	}
	
	/**
	 * A field initializer, so it is set when the activity is constructed, before onCreate calls
	 * setupBanner.
	 */
	private PageChangeListener pageListener = new ProcessPageChangeListener(this);

	@Override
	public void onFinish() {
		// Closes the wait dialog and shows the same network error dialog that onFailure uses.
		super.onFinish();
		DialogUtils.hideDialog();
		DialogUtils.showNoCancelDialog(this, "网络异常,请检查网络", "");
	}
	
	/**
	 * 存储流程json信息
	 */
	@Override
	public void onSuccess(int requestCode, String response) {
		// requestCode is the code given to sendRequest. Code 1 caches and opens the preview,
		// code 2 starts a chat session, and any other code is ignored here.
		super.onSuccess(requestCode, response);
		if (requestCode == 1) {
			openPreview(response, true);

		} else if (requestCode == 2) {
			try {
				TypedJsonObject trsInfo = new TypedJsonObject(response);
				String name = trsInfo.getString("name");
				String flowId = trsInfo.getString("id");
				String version = trsInfo.getString("version");
				
				// 发起一个聊天
				Intent intent = new Intent(this, ProcessChatActivity.class);
				intent.putExtra("way", 2);
				intent.putExtra("state", 4);
				intent.putExtra("name", name);
				intent.putExtra("flowId", flowId);
				intent.putExtra("version", version);
				intent.putExtra("caseId", "");
				intent.putExtra("workItemId", "");
				// For a display name U and a flow name N, the title becomes "【U_N】创建成功", which
				// differs from the bracket style and wording in ProcessActivity.
				intent.putExtra("title", "【" +BaseApplication.app.getUserDisplayName() +"_"+name+"】创建成功");
				startActivity(intent);
				
				//活动跳转之前记得隐藏加载框
				DialogUtils.hideDialog();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 从服务端获取最新流程，缓存后进行预览
	 */
	protected void requestPreviewFlow(String flowId) {
		// Sends the same body as requestChatFlow; only request code 1 makes onSuccess cache and
		// preview rather than start a chat.
		super.onRefresh();
		try {
			TypedJsonObject parameterObj = new TypedJsonObject();
			parameterObj.put("compId", UserSessionApplication.appInstance.getCompId());
			parameterObj.put("flag", "1");
			parameterObj.put("id", flowId);
			sendRequest(1, "/flowView.action?", "selectFlowViewVersionList", parameterObj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onFailure(int requestCode, String respones) {
		super.onFailure(requestCode, respones);
		// Codes 1 and 2 get the same handling, and any other code gets only the super call.
		if (requestCode == 1) {
			DialogUtils.hideDialog();
			DialogUtils.showNoCancelDialog(this, "网络异常,请检查网络", "");
		} else if (requestCode == 2) {
			DialogUtils.hideDialog();
			DialogUtils.showNoCancelDialog(this, "网络异常,请检查网络", "");
		}
	}
	
	/**
	 * 发起会话
	 * 从服务端获取最新流程，再进行发起
	 */
	protected void requestChatFlow(String flowId) {
		// Calls MyActivity.onRefresh before the request, matching requestPreviewFlow.
		super.onRefresh();
		try {
			TypedJsonObject parameterObj = new TypedJsonObject();
			parameterObj.put("compId",UserSessionApplication.appInstance.getCompId());
			parameterObj.put("flag", "1");
			parameterObj.put("id", flowId);
			sendRequest(2, "/flowView.action?", "selectFlowViewVersionList", parameterObj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void initListeners() {
		gridView = (GridView)findViewById(R.id.process_gv_pic);
		netErrorLayout=(LinearLayout) findViewById(R.id.process_ll_net_error);	
		netErrorLayout.setVisibility(View.GONE);
		// 注册监听广播
		receiver = new NetworkStatusReceiver(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(receiver, intentFilter);
		// 设置文字内容和图标
		gridIcons = new int[] { R.drawable.process_bg_sign,R.drawable.process_bg_column, R.drawable.process_bg_quit, R.drawable.process_bg_reimbursement, R.drawable.process_bg_purchase, R.drawable.process_bg_regular };
		gridTexts = new String[] { "考勤流程", "级别调整","入职离职", "经费报销", "物资采购", "试用转正" };
		ArrayList<Map<String, Object>> gridItemMap = new ArrayList<Map<String, Object>>();

		// The loop runs over gridIcons.length and indexes gridTexts with it, so both arrays must
		// keep the same length (six here).
		for (int i = 0; i < gridIcons.length; i++) {
			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put("itemImage", gridIcons[i]);
			item.put("itemText", gridTexts[i]);
			// The index is stored as an autoboxed Integer under "id"; both click handlers cast it
			// back, and their switch cases 0 to 5 depend on this order.
			item.put("id", i);
			gridItemMap.add(item);
		}
		adapter = new ProcessGirdViewAdapter(this,gridItemMap);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		gridView.setOnItemLongClickListener(this);
		// The net error layout gets a click listener, while the grid items use the item click and
		// long click listeners.
		netErrorLayout.setOnClickListener(new ProcessActivityClickListener(this));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// text4 must contain the grid, the net error layout and the banner fragment, all looked up
		// by id.
		setContentView(R.layout.text4);
		BaseApplication.app.setSelectHandler(handler);
		initListeners();
		// Runs after initListeners; it needs the layout set and the pageListener field already
		// built.
		setupBanner();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DebugLog.print("销毁了ProcessActivity");
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		@SuppressWarnings("unchecked")
		Map<String, Object> hashMap = (Map<String, Object>) parent.getAdapter().getItem(position);
		// The key comes from the item's stored id rather than from position. With the order built
		// in initListeners, item 3 has id 3 and maps to BXSPLC.
		int key = (Integer) hashMap.get("id");
		switch (key) {
		case 0:
			startProcess("DKYCLC");   //考勤
			break;
		case 1:
			DialogUtils.showWaitDialog(this);
			startProcess("GWJBTZLC");   //级别调整
			break;
		case 2:
			DialogUtils.showWaitDialog(this);
			startProcess("RZLC");   //入职离职
			break;
		case 3:
			DialogUtils.showWaitDialog(this);
			startProcess("BXSPLC");   //经费报销
			break;
		case 4:
			DialogUtils.showWaitDialog(this);
			startProcess("CGLC");  //物资采购
			break;
		case 5:
			DialogUtils.showWaitDialog(this);
			startProcess("SYQZZLC");  //试用转正
			break;
		default:
			break;
		}
		
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		
		@SuppressWarnings("unchecked")
		Map<String, Object> hashMap = (Map<String, Object>) parent.getAdapter().getItem(position);
		// Same id lookup as onItemClick, but every case fetches from the server with
		// requestChatFlow and skips the stored JSON.
		int key = (Integer) hashMap.get("id");
		switch (key) {
		case 0:
			DialogUtils.showWaitDialog(this);   //考勤
			requestChatFlow("DKYCLC");
			break;
		case 1:
			DialogUtils.showWaitDialog(this);   //级别调整
			requestChatFlow("GWJBTZLC");
			break;
		case 2:
			DialogUtils.showWaitDialog(this);   //入职离职
			requestChatFlow("RZLC");
			break;
		case 3:
			DialogUtils.showWaitDialog(this);   //经费报销
			requestChatFlow("BXSPLC");
			break;
		case 4:
			DialogUtils.showWaitDialog(this);   //物资采购
			requestChatFlow("CGLC");
			break;
		case 5:
			DialogUtils.showWaitDialog(this);   //试用转正
			requestChatFlow("SYQZZLC");
			break;
		default:
			break;
		}
		// Returning true consumes the long press, so onItemClick does not also run for it.
		return true;
	}
}
