/*
 * Hosts a process diagram (DesignerView) for one flow, named by the "flowId" and "version" intent
 * extras, with a drawer listing the flow's log, and drives approval submission to the next node.
 * Each network call goes through sendRequest with a numeric code, and onSuccess branches on that
 * code: 2 fetches the current and done nodes and then triggers 1, which loads the nodes into the
 * view; 5 loads the log; 8 looks up the next node's approvers; 12 submits the approval. onCreate
 * must run loadData before initListeners, because the latter may write to titleView. onResume
 * re-reads the intent and picks the startup requests by "toClass", and a chosen approver passes
 * through the shared BaseApplication selected-user list.
 */
package cn.melvotra.td.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import cn.melvotra.td.R;
import cn.melvotra.td.adapter.ProcessAdapter;
import cn.melvotra.td.application.BaseApplication;
import cn.melvotra.td.application.UserSessionApplication;
import cn.melvotra.td.data.ContactList;
import cn.melvotra.td.data.FlowEventList;
import cn.melvotra.td.data.NodeModel;
import cn.melvotra.td.model.ApprovalItem;
import cn.melvotra.td.net.MyActivity;
import cn.melvotra.td.net.TypedJsonObject;
import cn.melvotra.td.ui.view.DesignerView;
import cn.melvotra.td.utils.DialogUtils;
import cn.melvotra.td.utils.ToastUtils;
import cn.melvotra.td.utils.log.DebugLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProcessDesignerActivity extends MyActivity implements
        View.OnClickListener {
    // 暂时房间号
    private String roomName = "";
    /**
     * Only the indent button's image changes; onClick picks left or right from
     * designerView.isDragAllowed() after loadAsync.
     */
    private void showLeftIndent() {
        indentButton.setImageResource(R.drawable.process_designer_left_indent_sl);
    }
    private void showRightIndent() {
        indentButton.setImageResource(R.drawable.process_designer_right_indent_sl);
    }

    /**
     * Request 5, whose response replaces flowLogs in the drawer. It sends whatever roomName holds
     * at call time, which onResume sets from the "roomId" extra just before calling this.
     */
    private void requestFlowLog() {
        try {
            TypedJsonObject object = new TypedJsonObject();
            object.put("roomName", roomName);
            sendRequest(5, "/flowView.action?", "selectFlowLog", object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Request 2. flowId and version must already have been read by initData. The response sets
     * curNodeId and doneNodes and then calls onRefresh, so on this path node loading (request 1)
     * starts only once this succeeds.
     */
    private void requestTaskNodeInfo() {
        try {
            TypedJsonObject object = new TypedJsonObject();
            object.put("roomName", roomName);
            object.put("flowId", flowId);
            object.put("version", version);
            sendRequest(2, "/workflow.action?", "getFlowTaskNodeInfo",
                    object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * confirmDialog is an inline layout shown and hidden by visibility; its cancel and confirm
     * buttons are handled in onClick.
     */
    private void showConfirmDialog() {
        confirmDialog.setVisibility(View.VISIBLE);
    }

    private void hideConfirmDialog() {
        confirmDialog.setVisibility(View.GONE);
    }

    /**
     * Each enable/disable pair swaps the drawable and the clickable flag together, so a greyed
     * button also ignores taps. The methods are package-private and final, so classes in this
     * package can call them but subclasses cannot override them.
     */
    final void disableRevoke() {
        revokeButton
                .setImageResource(R.drawable.process_designer_revoke_unclick);
        revokeButton.setClickable(false);
    }

    final void enableRevoke() {
        revokeButton.setImageResource(R.drawable.process_designer_revoke_sl);
        revokeButton.setClickable(true);
    }

    final void disableRedo() {
        redoButton.setImageResource(R.drawable.process_designer_redo_unclick);
        redoButton.setClickable(false);
    }

    final void enableRedo() {
        redoButton.setImageResource(R.drawable.process_designer_redo_sl);
        redoButton.setClickable(true);
    }

    final void disableSave() {
        saveButton.setImageResource(R.drawable.process_designer_save_unclick);
        saveButton.setClickable(false);
    }

    final void enableSave() {
        saveButton.setImageResource(R.drawable.process_designer_save_sl);
        saveButton.setClickable(true);
    }

    final void enableOpen() {
        openButton.setImageResource(R.drawable.process_designer_open_sl);
        openButton.setClickable(true);
    }

    final void disableOpen() {
        openButton.setImageResource(R.drawable.process_designer_open_unclick);
        openButton.setClickable(false);
    }

    final void disableEdit() {
        editButton.setImageResource(R.drawable.process_designer_edit_unclick);
        editButton.setClickable(false);
    }

    final void enableEdit() {
        editButton.setImageResource(R.drawable.process_designer_edit_sl);
        editButton.setClickable(true);
    }

    /**
     * A third look for the edit button: clickable like enableEdit, but with the "editing"
     * drawable.
     */
    final void enableEditing() {
        editButton.setImageResource(R.drawable.process_designer_editing_sl);
        editButton.setClickable(true);
    }

    final void disableDelete() {
        deleteButton.setImageResource(R.drawable.process_designer_delete_unclick);
        deleteButton.setClickable(false);
    }

    /**
     * The delete button's counterpart of enableEditing: clickable, with the "deleteing" drawable.
     */
    final void enableDeleting() {
        deleteButton.setImageResource(R.drawable.process_designer_deleteing_sl);
        deleteButton.setClickable(true);
    }

    final void enableDelete() {
        deleteButton.setImageResource(R.drawable.process_designer_delete_sl);
        deleteButton.setClickable(true);
    }

    final void disableClear() {
        clearButton.setImageResource(R.drawable.process_designer_clear_unclick);
        clearButton.setClickable(false);
    }

    final void enableClear() {
        clearButton.setImageResource(R.drawable.process_designer_clear_sl);
        clearButton.setClickable(true);
    }

    // 私有属性
    private RelativeLayout processListLayout;
    private RelativeLayout confirmDialog;// 确认框

    private Button confirmButton;
    private Button cancelButton;
    private ImageButton indentButton;
    private ImageButton clearButton;
    private ImageButton deleteButton;
    private ImageButton editButton;
    private ImageButton openButton;
    private ImageButton redoButton;
    private ImageButton revokeButton;
    private ImageButton saveButton;
    private TextView titleView;// 标题
    private TextView rightTitleView;// 标题
    private RelativeLayout leftLayout;// 返回键
    private ImageView leftIconView;// 返回图标
    private ImageView rightIconView;// 右侧图标
    /**
     * Package-private, as are toNodeId, currentApprover and the two listeners below, so classes in
     * this package can reach them.
     */
    DesignerView designerView;
    private TextView dialogTextView;// 对话框提示信息
    private ListView processListView;
    private View titleButton;
    // 审批条listview相关
    private SlidingDrawer drawer;
    private ProcessAdapter processAdapter;
    private ListView contentList;
    private ImageView imageView;
    /**
     * Starts empty and is handed to processAdapter in initListeners; a request 5 response replaces
     * it.
     */
    private List flowLogs = new ArrayList();
    /**
     * Nothing in this class assigns it after this line; submitFlow sends its current value.
     */
    String toNodeId = "";
    /**
     * Both are filled only by a request 2 response; until then they are null, and setCurrentNode
     * receives nulls, as on the toClass 2 path.
     */
    private String[] doneNodes;
    private String curNodeId;
    private String flowId;
    private String version;
    private String unusedText = "";
    ApprovalItem currentApprover = null;
    /**
     * From the "toClass" extra, default 1. Values 2 and 3 choose the startup requests in onResume,
     * and 3 also sets designer state 1003 after the nodes load; any other value only hides the
     * title include.
     */
    private int toClass = 0;
    /**
     * When true, the process list is hidden, the title changes, the view gets setLook(false) and
     * the log request is skipped.
     */
    private boolean isSubmit = false;
    private String nameTitle;

    // 点击事件监听器
    View.OnClickListener backListener = new ProcessDesignerBackListener(this);
    /**
     * backListener is attached to the network-error confirm dialog in onFinish, and submitListener
     * to the single-approver dialog from request 8; both are built at field initialisation with
     * this activity.
     */
    View.OnClickListener submitListener = new ProcessDesignerSubmitListener(this);


    /**
     * After a request finishes, this hides the wait dialog and, unless the activity is closing,
     * shows the network-error confirm dialog whose button runs backListener.
     */
    @Override
    public void onFinish() {
        super.onFinish();
        DialogUtils.hideDialog();
        // 系统提示信息
        if (!this.isFinishing()) {
            DialogUtils.showConfirmDialog(this, "网络异常,请检查网络", "", backListener);
        }
    }

    @Override
    public void onSuccess(int requestCode, String result) {
        super.onSuccess(requestCode, result);
        DebugLog.print(result);
        // Request 1: click mode, current node and look mode are set on designerView before
        // setNodeModel, and setState(1003) comes after it.
        if (requestCode == 1) {
            DialogUtils.hideDialog();
            try {
                NodeModel model = new NodeModel();
                model.parseNodes(result);
                // The "click" extra defaults to true when absent.
                boolean isClick = getIntent().getBooleanExtra("click", true);

                designerView.setNodeClick(isClick);
                designerView.setCurrentNode(curNodeId, doneNodes);

                // setLook gets the inverse of isSubmit, so submission mode passes false.
                if (isSubmit == true) {
                    designerView.setLook(false);
                } else {
                    designerView.setLook(true);
                }
                designerView.setNodeModel(model);
                if (toClass == 3) {
                    designerView.setState(1003);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (requestCode == 2) {
            try {
                DebugLog.print("requestId == 2+result:" + result);
                TypedJsonObject object = new TypedJsonObject(result);
                // Example: a "doneNodes" array of three ids gives a String[3] filled in order. If
                // reading "curNodeId" throws, doneNodes keeps its old value and onRefresh is
                // skipped.
                JSONArray array = object.getTypedJsonArray("doneNodes");
                curNodeId = object.getString("curNodeId");
                doneNodes = new String[array.length()];

                DebugLog.print("array::跑过的节点：" + array.toString());
                for (int i = 0; i < array.length(); i++) {
                    doneNodes[i] = array.getString(i);
                }
                // Node loading runs only after the current and done nodes are known, so request
                // 1's handler can pass them to setCurrentNode.
                onRefresh();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (requestCode == 8) {// 访问服务器，查询当前节点的下一个节点的审批人
            try {
                TypedJsonObject object = new TypedJsonObject(result);
                // selectUser="false" 表示只有一个审批人
                String selectUser = object.getString("selectUser");
                DebugLog.print("审批人数量成功object"+object);
                // The contacts are parsed only to test for emptiness; the single-approver branch
                // reads its fields straight from entry 0 of jsonArray.
                JSONArray jsonArray = object.getJSONArray("list");
                ContactList contactList = new ContactList();
                contactList.parseContactArray(jsonArray);
                List contacts = contactList.getContacts();
                // A null or empty list shows the no-approver dialog. With at least one contact the
                // path depends on selectUser, and a value other than "false" or "true" does
                // nothing.
                if (contacts != null && contacts.size() > 0) {
                    // 如果selectUser="true"
                    // ——表示存在但不止一个审批人，此时跳转到选择审批人的页面

                    if (selectUser.equals("false")) {
                        // 如果selectUser="false" ——表示只有一个审批人
                        DebugLog.print("审批人数量成功object"+object);
                        // Any missing key among these five throws JSONException, so neither the
                        // selection nor the dialog is changed.
                        JSONObject userObj = jsonArray.getJSONObject(0);
                        String userCnName = userObj.getString("userCnName");// 这里存的是用户名称
                        String pictureUrl = userObj.getString("picture");
                        String deptName = userObj.getString("depName");
                        String userId = userObj.getString("userId");
                        String loginName = userObj.getString("loginName");

                        // 将其封装到目标agent中，然后向服务器发送请求审批
                        currentApprover = new ApprovalItem();
                        // Fields map as named: userCnName to setPosition, picture to setComment,
                        // depName to setSalary, loginName to setUserName, userId to setUserCode.
                        currentApprover.setPosition(userCnName);
                        currentApprover.setComment(pictureUrl);
                        currentApprover.setSalary(deptName);
                        currentApprover.setUserName(loginName);
                        currentApprover.setUserCode(userId);
                        // 做容错处理，先清空保存审批人的列表，再将选中的人员add
                        // 用户联系人结合,防止用户多次点击操作
                        BaseApplication.getSelectedUsers().clear();
                        // Clearing first leaves exactly one entry even when this response arrives
                        // more than once.
                        BaseApplication.getSelectedUsers().add(currentApprover);

                        // The people dialog shows the name, picture and department, and its
                        // confirm button runs submitListener.
                        if (!this.isFinishing()) {
                            DialogUtils.hideDialog();
                        }
                        DialogUtils.showPeopleDialog(this, "提交流程", "", "取消", "确定", true,
                                submitListener, userCnName, pictureUrl, bitmapUtils, null,deptName);
                    } else if (selectUser.equals("true")) {
                        // 调转到选择审核人页面，即审核人多于一个的场合。
                        Intent selectApprove = new Intent(this, ProcessApproveListActivity.class);
                        DebugLog.print(" 点击了跳转选择审批人页面:ProcessDesignerActivity");
                        DebugLog.print("flowId="+flowId);
                        selectApprove.putExtra("flowId", flowId);
                        selectApprove.putExtra("version", version);
                        selectApprove.putExtra("selectUsers", result);
                        // The whole raw response travels as "selectUsers"; the pick comes back
                        // through onActivityResult with request and result code 123.
                        this.startActivityForResult(selectApprove, 123);
                    }
                } else {
                    DialogUtils.showNoCancelDialog(this, "提交异常",
                            "暂无审批人，请联系相关人员处理！");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (requestCode == 5) {// 请求审批条url
            try {
                FlowEventList eventList = new FlowEventList();
                // Request 5: the parsed events replace flowLogs and are passed to the adapter
                // through dateChange. A parse error leaves the drawer as it was.
                eventList.parseEvents(result);
                flowLogs = eventList.getEvents();
                processAdapter.dateChange(flowLogs);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (requestCode == 7) {

        } else if (requestCode == 12) {// 审批下一个节点
            // Request 12: after a successful approve, message 200 goes to the application's
            // contact handler and the activity closes.
            DebugLog.print("提交节点成功==");
            DialogUtils.hideDialog();
            Message sendTaskMsg = new Message();
            sendTaskMsg.what = 200;
            BaseApplication.app.getContactHandler().sendMessage(sendTaskMsg);
            finish();

        }

    }

    /**
     * Request 8 for the given node id. A JSONException here is dropped without a log, and then
     * nothing is sent.
     */
    protected void requestNodeUsers(String nodeId) {
        // 访问服务器，查询当前节点的下一个节点的审批人
        try {
            TypedJsonObject object = new TypedJsonObject();
            object.put("compId", BaseApplication.app.getCompId());
            object.put("flowId", flowId);
            object.put("version", version);
            object.put("nodeId", nodeId);
            sendRequest(8, "/workflow.action?", "selectNodeUserCount",
                    object.toString());
        } catch (JSONException e) {
        }
    }

    /**
     * Request 12. toNodeId must be set before this runs; it is sent as is, "" by default.
     * "loginName" and "curUserName" both come from getLoginName(), "curUserDept" is always "0" and
     * "suggest" is always "agree".
     */
    protected void submitFlow(String userCode, String userCnName) {
        // 提交流程到服务器
        try {
            TypedJsonObject object = new TypedJsonObject();
            object.put("loginName", UserSessionApplication.appInstance.getLoginName());

            System.out.println("流程请求房间：roomId：" + roomName);
            object.put("roomName", roomName);
            object.put("compId", UserSessionApplication.appInstance.getCompId());
            object.put("flowId", flowId);
            object.put("version", version);
            object.put("curUserDept", "0");
            // curNodeId comes from request 2, so it is null if that request has not answered.
            object.put("fromNodeId", curNodeId);
            object.put("curUserName", UserSessionApplication.appInstance.getLoginName());
            object.put("toNodeId", toNodeId);
            // 审核人的 登录名称
            object.put("approver", userCode);
            object.put("suggest", "agree");
            object.put("sendee", userCnName);
            object.put("initiator", UserSessionApplication.appInstance.getUserDisplayName());
            DebugLog.print(" 提交流程到下一个节点:data.toString()=" + object.toString());
            sendRequest(12, "/workflow.action?", "approve", object.toString());
        } catch (JSONException e) {
        }
    }

    @Override
    protected void initData() {
        super.initData();
        // Called from onResume, so these extras are re-read on every resume and roomName is reset
        // to the "roomName" extra. toClass defaults to 1 and isSubmit to false.
        version = getIntent().getStringExtra("version");
        flowId = getIntent().getStringExtra("flowId");
        roomName = getIntent().getStringExtra("roomName");
        DebugLog.print("roomId===" + roomName);
        toClass = getIntent().getIntExtra("toClass", 1);
        isSubmit = getIntent().getBooleanExtra("isSubmit", false);
    }

    @Override
    public void onFailure(int requestCode, String result) {
        super.onFailure(requestCode, result);
        // Codes 1, 2 and 5 hide the wait dialog and show a blocking network-error dialog; 8 only
        // shows a toast; 12 and any other code do nothing here.
        switch (requestCode) {
            case 1:
                DialogUtils.hideDialog();
                DialogUtils.showNoCancelDialog(this, "网络异常,请检查网络", "");
                break;
            case 2:
                DialogUtils.hideDialog();
                DebugLog.print("日志。。。。。。。。。。。" + result);
                DialogUtils.showNoCancelDialog(this, "网络异常,请检查网络", "");
                break;
            case 5:
                DialogUtils.hideDialog();
                DebugLog.print("日志。。。。。。。。。。。" + result);
                DialogUtils.showNoCancelDialog(this, "网络异常,请检查网络", "");
                break;
            case 8:
                if (!this.isFinishing()) {
                    DialogUtils.hideDialog();
                }
                ToastUtils.showToast("网络异常,请检查网络");
                break;
            default:
                break;
        }
    }

    @Override
    protected void initListeners() {
        super.initListeners();

        // 标题
        nameTitle = getIntent().getStringExtra("nameTitle");
        titleButton = findViewById(R.id.process_title_btn);
        // 审批条处理
        confirmDialog = (RelativeLayout) findViewById(R.id.process_designer_dialog_confirm);
        // These two buttons and dialogTextView reuse login-dialog ids and sit inside
        // confirmDialog; confirm runs designerView.resetAll through onClick.
        cancelButton = (Button) findViewById(R.id.login_dialog_bt_cancel);
        confirmButton = (Button) findViewById(R.id.login_dialog_bt_find_password);
        confirmButton.setText(R.string.confirm);
        dialogTextView = (TextView) findViewById(R.id.login_tv_password);
        processListView = (ListView) findViewById(R.id.process_listview);
        designerView = (DesignerView) findViewById(R.id.world);

        indentButton = (ImageButton) findViewById(R.id.process_designer_indent);
        clearButton = (ImageButton) findViewById(R.id.process_designer_clear);
        deleteButton = (ImageButton) findViewById(R.id.process_designer_delete);
        editButton = (ImageButton) findViewById(R.id.process_designer_edit);
        openButton = (ImageButton) findViewById(R.id.process_designer_open);
        redoButton = (ImageButton) findViewById(R.id.process_designer_redo);
        revokeButton = (ImageButton) findViewById(R.id.process_designer_revoke);
        saveButton = (ImageButton) findViewById(R.id.process_designer_save);
        processListLayout = (RelativeLayout) findViewById(R.id.process_list_layout);
        // titleView is assigned in loadData, which onCreate runs first; in submit mode this line
        // needs that order.
        if (isSubmit == true) {
            processListLayout.setVisibility(View.GONE);
            titleView.setText("提交流程");
        }
        // 审批条listview相关
        drawer = (SlidingDrawer) findViewById(R.id.drawer1);
        contentList = (ListView) findViewById(R.id.mycontent1);
        processAdapter = new ProcessAdapter(this, flowLogs, nameTitle);
        contentList.setAdapter(processAdapter);
        imageView = (ImageView) findViewById(R.id.myImage);
        // 点击事件监听器设置
        confirmDialog.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        indentButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        openButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);
        revokeButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Must run after initListeners, which assigns designerView.
        designerView.setOnChangeListener(new ProcessDesignerNodeListener(this));
    }

    @Override
    protected void loadData() {
        // Binds the title bar views and the back click only; no request is sent here.
        super.loadData();
        leftLayout = (RelativeLayout) findViewById(R.id.me_other_rl_left);
        leftIconView = (ImageView) findViewById(R.id.me_other_iv_title_left);
        titleView = (TextView) findViewById(R.id.me_other_tv_title_left);
        rightTitleView = (TextView) findViewById(R.id.me_other_tv_title_right);
        rightIconView = (ImageView) findViewById(R.id.me_other_iv_title_right);

        leftLayout.setOnClickListener(this);
        // Replaced by initListeners in submit mode.
        titleView.setText(R.string.processdesigner);
        rightTitleView.setVisibility(View.GONE);
        rightIconView.setVisibility(View.GONE);

    }

    @Override
    protected void onRefresh() {
        super.onRefresh();

        // Request 1 for the flow's nodes. It is reached directly for toClass 2, and after a
        // request 2 answer for toClass 3.
        try {
            TypedJsonObject object = new TypedJsonObject();
            object.put("compId", UserSessionApplication.appInstance.getCompId());
            object.put("flowId", flowId);
            object.put("version", version);

            DebugLog.print("data.toString()=" + object.toString());
            sendRequest(1, "/flowView.action?", "selectFlowViewNodes", object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a 123 result from the approver picker submits, and the shared selected-user list
        // must then hold at least one ApprovalItem. Example: an entry with userName "u1" and
        // position "User One" submits approver "u1" and sendee "User One".
        if (requestCode == 123 && resultCode == 123) {// 用户点击选择一个审批人完成
            DialogUtils.showWaitDialog(this);
            currentApprover = (ApprovalItem) BaseApplication.getSelectedUsers().get(0);
            submitFlow(currentApprover.getUserName(), currentApprover.getPosition());
        }
    }

    // 监听事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 返回
            case R.id.me_other_rl_left:
                finish();
                break;
            // 程序左侧、右侧缩进
            case R.id.process_designer_indent:
                // loadAsync runs first, then isDragAllowed picks the icon: left indent when it
                // returns true, right otherwise.
                designerView.loadAsync();
                if (designerView.isDragAllowed()) {
                    showLeftIndent();
                } else {
                    showRightIndent();
                }
                break;
            // 撤销
            case R.id.process_designer_revoke:
                designerView.undo();
                break;
            // 恢复
            case R.id.process_designer_redo:
                designerView.redo();
                break;
            // 编辑
            case R.id.process_designer_edit:
                // Edit toggles between 1002 and 1000: from 1002 it goes to 1000, and from any
                // other state, including 1001, it goes to 1002. Delete below works the same way
                // with 1001.
                boolean isEdit = designerView.getState() == 1002;
                if (isEdit) {
                    designerView.setState(1000);
                } else {
                    designerView.setState(1002);
                }
                break;
            case R.id.process_designer_delete:
                boolean isDelete = designerView.getState() == 1001;
                if (isDelete) {
                    designerView.setState(1000);
                } else {
                    designerView.setState(1001);
                }
                break;
            // 清空
            case R.id.process_designer_clear:
                dialogTextView.setText(R.string.determine_clear_all);
                showConfirmDialog();
                break;
            // The open button only writes a log line.
            case R.id.process_designer_open:
                DebugLog.print("点击跳转");
                break;
            // 取消确认框
            case R.id.login_dialog_bt_cancel:
                hideConfirmDialog();
                break;
            // 确定确认框
            case R.id.login_dialog_bt_find_password:
                hideConfirmDialog();
                designerView.resetAll();
                break;
            // confirmDialog's own id has no case, so taps on its background end here and do
            // nothing.
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.process_designer_activity);
        // isSubmit is read here as well because initListeners uses it before onResume calls
        // initData.
        this.isSubmit = this.getIntent().getBooleanExtra("isSubmit", false);
        // onFinish or the response handlers hide this wait dialog later.
        DialogUtils.showWaitDialog(this);
        this.loadData();
        this.initListeners();// 初始化监听

        this.initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // initData runs on every resume, so the startup requests below repeat each time the
        // activity comes back to the foreground, including after the approver picker closes.
        initData();

        if (toClass == 2) {// 请假
            DebugLog.print(("class_leaveprocess"));
            findViewById(R.id.include_title).setVisibility(View.GONE);
            this.onRefresh();
        } else if (toClass == 3) {// 多人聊天接收到流程通知后跳转
            DebugLog.print("class_multichat");
            titleButton.setVisibility(View.GONE);
            designerView.hideContainer();
            // requestTaskNodeInfo is sent with the "roomName" extra. Its request body is already
            // built before roomName is replaced by the "roomId" extra for the log request.
            roomName = this.getIntent().getStringExtra("roomName");
            requestTaskNodeInfo();
            if (isSubmit == false) {
                roomName = this.getIntent().getStringExtra("roomId");
                requestFlowLog();// 在这里请求服务器流程审批信息
            }

        } else {
            // Any other toClass, including the default 1, sends no request and only hides the
            // title include.
            DebugLog.print("else");
            findViewById(R.id.include_title).setVisibility(View.GONE);
        }
    }
}
