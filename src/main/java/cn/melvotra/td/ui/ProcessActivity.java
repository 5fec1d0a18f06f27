/*
 * Shows six fixed layouts, each tied to one flow code: a click opens a preview of that flow and a
 * long press starts a chat session for it. For a preview, startProcess first looks in ProcessDao
 * for JSON stored under company, user and flow. If it finds some, openPreview runs at once; if
 * not, requestPreviewFlow sends request code 1 and onSuccess stores the reply and opens it. A long
 * press always goes to the server with request code 2, and onSuccess then opens
 * ProcessChatActivity. Each action shows a wait dialog first, which is hidden on success or in
 * onFailure; a connectivity receiver is registered in initListeners and unregistered in onDestroy.
 */
package cn.melvotra.td.ui;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import cn.melvotra.td.R;
import cn.melvotra.td.application.BaseApplication;
import cn.melvotra.td.application.UserSessionApplication;
import cn.melvotra.td.dao.chat.ProcessDao;
import cn.melvotra.td.net.MyActivity;
import cn.melvotra.td.net.RequestManager;
import cn.melvotra.td.net.TypedJsonObject;
import cn.melvotra.td.service.VersionUpdateService;
import cn.melvotra.td.utils.DialogUtils;
import cn.melvotra.td.utils.log.DebugLog;

import org.json.JSONException;

/**
 * 流程界面
 * 点击预览流程，长按发起流程会话
 */
public class ProcessActivity extends MyActivity implements View.OnClickListener,
		View.OnLongClickListener {
	/**
	 * Each of the six layouts maps to one fixed flow code in both onClick and onLongClick, so
	 * adding a layout means adding a case to both switches.
	 */
	private LinearLayout signLayout;
	private LinearLayout quitLayout;
	private LinearLayout purchaseLayout;
	private LinearLayout reimbursementLayout;
	private LinearLayout regularLayout;
	private LinearLayout firstColumnLayout;
	/**
	 * Package-private, unlike the other layouts; initListeners hides it when the screen is set up.
	 */
	LinearLayout netErrorLayout;
	
	private BroadcastReceiver receiver; 		//监测网络变化接收器
	
	
	/**
	 * Built with this activity at construction and handed to BaseApplication.setSelectHandler in
	 * onCreate.
	 */
	private Handler handler = new ProcessHandler(this);
	/**
	 * 缓存预览页面
	 */
	private void openPreview(String objectJson, boolean isCache){
		// Any JSONException from parsing or reading name, id or version is only printed, so no
		// preview starts and this method does not hide the wait dialog.
		try {
			TypedJsonObject trsInfo = new TypedJsonObject(objectJson);
			String name = trsInfo.getString("name");
			String flowId  = trsInfo.getString("id");
			String version = trsInfo.getString("version");
			
			// isCache is true only for JSON just returned by the server (request code 1);
			// startProcess passes false for JSON read back from the table, so a stored row is not
			// inserted again.
			if (isCache) {
				// The row is stored under flowId, user id and company id, the same three values
				// startProcess queries by, so a change on one side must be matched on the other.
				ProcessDao dao = new ProcessDao(this);
				dao.insert(flowId, objectJson,
						UserSessionApplication.appInstance.getCurrentUserId(),
						UserSessionApplication.appInstance.getCompId(),"");
			}
			
			Intent intent = new Intent(this, ProcessPreviewActivity.class);
			DebugLog.print("是执行了这里");
			DebugLog.print("multichatAct");
			DebugLog.print("flowId="+flowId);
			DebugLog.print("version="+version);
			// Every preview started here gets the same fixed extras: toClass 3, empty caseId and
			// workItemId, and click false.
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
		// The arguments are ordered compId, userId, flowId and column name, which differs from
		// insert's order of flowId, json, userId, compId.
		processJson = dao.queryField(UserSessionApplication.appInstance.getCompId(),
				UserSessionApplication.appInstance.getCurrentUserId(),
				flowId, "process_json");
		DebugLog.print("*********************************" +processJson);
		// TextUtils.isEmpty treats null and "" alike. On the first tap for a flow with no row, the
		// request goes out; onSuccess stores the reply, so the next tap opens from the table with
		// no network call.
		if (!TextUtils.isEmpty(processJson)) {
			openPreview(processJson, false);
		} else {
			requestPreviewFlow(flowId);
		}
	}
	
	// 使用固定的安装包地址启动更新服务，参数未使用
	final void startUpdateService(String apkUrl) {
		// The service reads the package location from the apk_url extra, built from
		// RequestManager.serverUrl().
		Intent intent = new Intent(this, VersionUpdateService.class);
		intent.putExtra("apk_url", RequestManager.serverUrl() + "/tdoaFile/version/TDOA_Android.apk");
		this.startService(intent);
	}
	
	/**
	 * Whatever triggers this MyActivity callback, it closes the wait dialog and shows the same
	 * network error dialog as onFailure.
	 */
	@Override
	public void onFinish() {
		super.onFinish();
		DialogUtils.hideDialog();
		DialogUtils.showNoCancelDialog(this, "网络异常,请检查网络", "");
	}
	
	/**
	 * 存储流程json信息
	 */
	@Override
	public void onSuccess(int requestCode, String response) {
		super.onSuccess(requestCode, response);
		// Request codes match the senders: 1 comes from requestPreviewFlow and 2 from
		// requestChatFlow. Any other code gets only the super call.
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
				// For a display name U and a flow name N, the title becomes "[U_N]发起成功".
				intent.putExtra("title", "[" +BaseApplication.app.getUserDisplayName() +"_"+name+"]发起成功");
				startActivity(intent);
				
				//活动跳转之前记得隐藏加载框
				DialogUtils.hideDialog();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 从服务端获取流程，再发起会话
	 */
	protected void requestChatFlow(String flowId) {
		// Calls MyActivity.onRefresh before sending, as requestPreviewFlow does.
		super.onRefresh();
		try {
			TypedJsonObject parameterObj = new TypedJsonObject();
			parameterObj.put("compId",
					UserSessionApplication.appInstance.getCompId());
			parameterObj.put("flag", "1");
			parameterObj.put("id", flowId);
			// The body is the same as in requestPreviewFlow (compId, flag "1", id). Only request
			// code 2 differs, and onSuccess uses it to start a chat instead of a preview.
			sendRequest(2, "/flowView.action?", "selectFlowViewVersionList", parameterObj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onFailure(int requestCode, String respones) {
		super.onFailure(requestCode, respones);
		// Both known codes close the wait dialog and show the network error; other codes get only
		// the super call.
		if (requestCode == 1) {
			DialogUtils.hideDialog();
			DialogUtils.showNoCancelDialog(this, "网络异常,请检查网络", "");
		} else if (requestCode == 2) {
			DialogUtils.hideDialog();
			DialogUtils.showNoCancelDialog(this, "网络异常,请检查网络", "");
		}
	}
	
	/**
	 * 从服务端获取最新流程，缓存后进行预览
	 */
	protected void requestPreviewFlow(String flowId) {
		super.onRefresh();
		try {
			TypedJsonObject parameterObj = new TypedJsonObject();
			parameterObj.put("compId",
					UserSessionApplication.appInstance.getCompId());
			parameterObj.put("flag", "1");
			parameterObj.put("id", flowId);
			sendRequest(1, "/flowView.action?", "selectFlowViewVersionList", parameterObj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void initListeners() {
		// These ids must exist in process_activity, which onCreate sets before calling this; a
		// missing id gives null and fails at the first listener call.
		signLayout = (LinearLayout) findViewById(R.id.process_ll_sign);
		purchaseLayout = (LinearLayout) findViewById(R.id.process_ll_purchase);
		reimbursementLayout = (LinearLayout) findViewById(R.id.process_ll_reimbursement);
		firstColumnLayout = (LinearLayout) findViewById(R.id.first_column2);
		quitLayout = (LinearLayout) findViewById(R.id.process_ll_quit);
		regularLayout = (LinearLayout) findViewById(R.id.process_ll_regular);
		netErrorLayout=(LinearLayout) findViewById(R.id.process_ll_net_error);	
		netErrorLayout.setVisibility(View.GONE);
		
		signLayout.setOnClickListener(this);
		reimbursementLayout.setOnClickListener(this);
		quitLayout.setOnClickListener(this);
		purchaseLayout.setOnClickListener(this);
		regularLayout.setOnClickListener(this);
		firstColumnLayout.setOnClickListener(this);

		// 设置长按事件
		signLayout.setOnLongClickListener(this);
		reimbursementLayout.setOnLongClickListener(this);
		quitLayout.setOnLongClickListener(this);
		purchaseLayout.setOnLongClickListener(this);
		regularLayout.setOnLongClickListener(this);
		firstColumnLayout.setOnLongClickListener(this);
		
		//注册监听广播
		receiver = new ProcessNetworkReceiver(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// This receiver must be unregistered in onDestroy, which checks for null first.
		registerReceiver(receiver, intentFilter);
	}
	
	@Override
	public void onClick(View view) {
		// Each case shows the wait dialog before startProcess. The cached path hides it in
		// openPreview, and the network path hides it in onSuccess or onFailure.
		switch (view.getId()) {
		// 点击，预览流程
		case R.id.process_ll_sign:
			//显示加载框
			DialogUtils.showWaitDialog(this);
			startProcess("DKYCLC");
			break;
		case R.id.process_ll_purchase:
			//显示加载框
			DialogUtils.showWaitDialog(this);
			startProcess("CGLC");
			break;
		case R.id.first_column2:
			//显示加载框
			DialogUtils.showWaitDialog(this);
			startProcess("GWJBTZLC");
			break;
		case R.id.process_ll_reimbursement:
			//显示加载框
			DialogUtils.showWaitDialog(this);
			startProcess("BXSPLC");
			break;
		case R.id.process_ll_quit:
			//显示加载框
			DialogUtils.showWaitDialog(this);
			startProcess("RZLC");
			break;
		case R.id.process_ll_regular:
			//显示加载框
			DialogUtils.showWaitDialog(this);
			startProcess("SYQZZLC");
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content view must be set before initListeners, because that method looks up every
		// layout by id.
		setContentView(R.layout.process_activity);
		BaseApplication.app.setSelectHandler(handler);
		initListeners();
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
	public boolean onLongClick(View view) {
		
		// Uses the same layouts and flow codes as onClick, but goes through requestChatFlow, which
		// always fetches from the server and skips the stored JSON.
		switch (view.getId()) {
		case R.id.process_ll_net_error:
			openWirelessSettings();
			break;
		case R.id.process_ll_sign:
			DebugLog.print("----点击监听");
			//显示加载框
			DialogUtils.showWaitDialog(this);
			requestChatFlow("DKYCLC");
			break;
		case R.id.process_ll_purchase:
			//显示加载框
			DialogUtils.showWaitDialog(this);
			requestChatFlow("CGLC");
			break;
		case R.id.first_column2:
			//显示加载框
			DialogUtils.showWaitDialog(this);
			requestChatFlow("GWJBTZLC");
			break;
		case R.id.process_ll_reimbursement:
			//显示加载框
			DialogUtils.showWaitDialog(this);
			requestChatFlow("BXSPLC");
			break;
		case R.id.process_ll_quit:
			//显示加载框
			DialogUtils.showWaitDialog(this);
			requestChatFlow("RZLC");
			break;
		case R.id.process_ll_regular:
			//显示加载框
			DialogUtils.showWaitDialog(this);
			requestChatFlow("SYQZZLC");
			break;
		default:
			break;
		}
		// Returning true consumes the long press so onClick does not also fire for it.
		return true;
	}
}
