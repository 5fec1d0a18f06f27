/*
 * Shows a read-only process diagram for the flow id passed in the intent. onCreate shows a wait
 * dialog, builds the title bar with text chosen by flowId, and finds the DesignerView. onResume
 * then re-reads the extras and, for toClass 2 or 3, loads the diagram. Loading tries the JSON
 * cached by ProcessDao first and otherwise sends request 1 to the server. The reply is cached
 * under the same company, user and flow keys, then parsed into a NodeModel for the view. The title
 * bar's right icon hands flowId to the application's select handler as message 1.
 */
package cn.melvotra.td.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melvotra.td.R;
import cn.melvotra.td.application.BaseApplication;
import cn.melvotra.td.application.UserSessionApplication;
import cn.melvotra.td.data.NodeModel;
import cn.melvotra.td.dao.chat.ProcessDao;
import cn.melvotra.td.net.MyActivity;
import cn.melvotra.td.net.TypedJsonObject;
import cn.melvotra.td.ui.view.DesignerView;
import cn.melvotra.td.utils.DialogUtils;
import cn.melvotra.td.utils.log.DebugLog;

import org.json.JSONException;

/**
 * 流程图预览功能
 */
public class ProcessPreviewActivity extends MyActivity implements View.OnClickListener {

	private TextView titleText;// 标题

	private DesignerView designerView;
	private RelativeLayout leftLayout;
	private TextView rightTitleText;
	private ImageView leftIcon;
	private ImageView rightIcon;

	private View titleBtn;

	private String version;
	private String flowId;

	private int toClass = 0; // 标记调用的class


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.process_preview_activity);

		// The dialog stays up until one of these hides it: the default branch of onResume, a cache
		// hit in loadProcessFromDb, or the reply or failure of request 1.
		DialogUtils.showWaitDialog(this);

		// Read here, before initData, because loadData below picks the title from flowId and
		// initData only runs later in onResume.
		flowId = getIntent().getStringExtra("flowId");

		loadData();
		initListeners();
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Re-reads the extras on every resume; "toClass" defaults to 1, which takes the last
		// branch, loads no diagram and hides the wait dialog.
		initData();

		// toClass 2 hides the whole title bar. toClass 3 keeps the title bar but hides the
		// right-side button and the designer's container; once nodes are set, it also puts the
		// view in state 1003.
		if (toClass == 2) {
			DebugLog.print("class_leaveprocess");
			findViewById(R.id.include_title).setVisibility(View.GONE);
			loadProcessFromDb(flowId);
		}  else if (toClass == 3) {// 作为多人聊天的流程处理页
			DebugLog.print("class_multichat");
			titleBtn.setVisibility(View.GONE);
			designerView.hideContainer();
			loadProcessFromDb(flowId);
		} else {
			DebugLog.print("else");
			findViewById(R.id.include_title).setVisibility(View.GONE);
			DialogUtils.hideDialog();
		}

	}

	@Override
	protected void initData() {
		super.initData();
		version = getIntent().getStringExtra("version");
		flowId = getIntent().getStringExtra("flowId");

		DebugLog.print("init:version=" + version + "    flowId=" + flowId);

		toClass = getIntent().getIntExtra("toClass", 1);
	}

	@Override
	protected void initListeners() {
		super.initListeners();

		titleBtn = findViewById(R.id.process_title_btn);// 选择按钮
		designerView = (DesignerView) findViewById(R.id.world);
	}

	// 设置标题栏
	@Override
	protected void loadData() {
		super.loadData();

		leftLayout = (RelativeLayout) findViewById(R.id.me_other_rl_left);
		leftIcon = (ImageView) findViewById(R.id.me_other_iv_title_left);
		titleText = (TextView) findViewById(R.id.me_other_tv_title_left);
		rightTitleText = (TextView) findViewById(R.id.me_other_tv_title_right);
		rightIcon = (ImageView) findViewById(R.id.me_other_iv_title_right);

		leftLayout.setOnClickListener(this);

		titleText.setText(R.string.processdesigner);
		rightTitleText.setVisibility(View.GONE);
		rightIcon.setVisibility(View.VISIBLE);
		rightIcon.setBackgroundResource(R.drawable.create_process_ico);
		rightIcon.setOnClickListener(this);

		// 获取传过来的流程名
		if (flowId.equals("DKYCLC")) {
			titleText.setText("考勤流程");
		} else if (flowId.equals("CGLC")) {
			titleText.setText("物资采购流程");
		} else if (flowId.equals("BXSPLC")) {
			titleText.setText("经费报销流程");
		} else if (flowId.equals("RZLC")) {
			titleText.setText("入职流程");
		} else if (flowId.equals("SYQZZLC")) {
			titleText.setText("试用期转正流程");
		} else if (flowId.equals("GWJBTZLC")) {
			titleText.setText("岗位级别调整流程");
		} else {
			titleText.setText("");
		}
	}

	// 获取网络数据
	@Override
	protected void onRefresh() {
		super.onRefresh();
		try {

			TypedJsonObject data = new TypedJsonObject();

			// The getCompId value is sent as compId, the same key used for the local cache below.
			data.put("compId", UserSessionApplication.appInstance.getCompId());
			data.put("flowId", flowId);
			data.put("version", version);

			DebugLog.print("data.toString()=" + data.toString());
			// Request id 1 ties this call to case 1 in onSuccess and onFailure; compId, flowId and
			// version travel as one JSON string.
			sendRequest(1, "/flowView.action?", "selectFlowViewNodes", data.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFinish() {
		super.onFinish();
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void onFailure(int requestFunId, String errorMsg) {
		super.onFailure(requestFunId, errorMsg);
		switch (requestFunId) {
		case 1:
			DialogUtils.hideDialog();
			break;
		default:
			break;
		}
	}

	@Override
	public void onSuccess(int requestFunId, String result) {
		super.onSuccess(requestFunId, result);
		switch (requestFunId) {
		case 1:// 更新流程图
			DialogUtils.hideDialog();
			try {// 解析流程图
				// 更新本地数据库
				new ProcessDao(ProcessPreviewActivity.this)
						.updateItemJson(UserSessionApplication.appInstance.getCompId(),
								UserSessionApplication.appInstance.getCurrentUserId(), flowId, result);

				NodeModel model = new NodeModel();
				model.parseNodes(result);

				// Node clicks stay enabled unless the caller passes "click" as false.
				designerView.setNodeClick(getIntent().getBooleanExtra("click", true));
				designerView.setNodeModel(model);
				if (toClass == 3) {// 多人聊天用
					designerView.setState(1003);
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.me_other_rl_left:
			finish();
			break;

		case R.id.me_other_iv_title_right:
			// Shows the wait dialog, then posts a message with what 1 and flowId as obj to the
			// application's select handler; nothing in this method hides the dialog again.
			DialogUtils.showWaitDialog(this);
			Message msg = new Message();
			msg.obj = flowId;
			msg.what = 1;
			BaseApplication.app.getSelectHandler().sendMessage(msg);
			break;
		default:
			break;
		}
	}

	// 优先从本地数据库加载流程图，没有时请求网络
	private void loadProcessFromDb(String flowId) {
		ProcessDao dao = new ProcessDao(this);

		String nodesJson = dao.queryField(UserSessionApplication.appInstance.getCompId(),
				UserSessionApplication.appInstance.getCurrentUserId(), flowId, "process_item_json");
		// A null or empty cached string counts as a miss and falls through to onRefresh, which
		// leaves the wait dialog up until the reply or failure arrives.
		if (!TextUtils.isEmpty(nodesJson)) {
			DialogUtils.hideDialog();

			try {// 解析流程图
				NodeModel model = new NodeModel();
				model.parseNodes(nodesJson);

				designerView.setNodeClick(getIntent().getBooleanExtra("click", true));
				designerView.setNodeModel(model);
				if (toClass == 3) {// 多人聊天用
					designerView.setState(1003);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			onRefresh();
		}
	}

	private Handler handler = new ProcessPreviewHandler(this);
}
