/*
 * Lets the user rename a chat group. The name field starts with the name from the extras and keeps
 * focus and the keyboard. Save sends the trimmed name as an updateRoomDesc request with code 1.
 * onSuccess then writes the server's description to the local room table and returns the new name
 * as result 1. It also posts a GroupNameEvent and notifies the group handler before closing.
 * onFinish shows a failure dialog and restores the starting name.
 */
package cn.melvotra.td.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melvotra.td.R;
import cn.melvotra.td.application.BaseApplication;
import cn.melvotra.td.application.PreferenceUtil;
import cn.melvotra.td.dao.chat.SelectPersonDao;
import cn.melvotra.td.event.GroupNameEvent;
import cn.melvotra.td.net.MyActivity;
import cn.melvotra.td.net.TypedJsonObject;
import cn.melvotra.td.utils.DialogUtils;
import cn.melvotra.td.utils.ToastUtils;
import cn.melvotra.td.utils.log.DebugLog;

import de.greenrobot.event.EventBus;

import org.json.JSONException;

/**
 * 更改群名称
 */
public class UpGroupNameActivity extends MyActivity implements
        View.OnClickListener {

    private RelativeLayout titleLeftLayout;
    private ImageView titleLeftImage;
    private TextView titleLeftText;
    private TextView titleRightText;
    private LinearLayout rootLayout;
    /**
     * Package-private, like clearButton and countText, so listener classes in this package that
     * hold the activity can reach them.
     */
    EditText nameEdit;
    ImageButton clearButton;
    TextView countText;

    CharSequence textBuffer;
    /**
     * Built at field-initialization time with this activity, before onCreate; initListeners
     * attaches it to nameEdit next to a second watcher for the clear button.
     */
    TextWatcher textWatcher = new UpGroupNameCounterWatcher(this);
    int startPosition;
    int endPosition;

    /**
     * Sent as roomName. When the extras give none, updateGroupName fills it from the stored
     * "roomId" preference, and onSuccess uses that same value.
     */
    private String roomId; //群号
    /**
     * Starting name; onFinish puts it back in the field.
     */
    private String groupName;
    /**
     * Extras are optional; without them groupName stays null, and the save path takes the stored
     * "roomId" preference as roomId.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upgroupname_activity);
        if(getIntent().getExtras()!=null){
            roomId = getIntent().getExtras().getString("roomId");
            groupName = getIntent().getExtras().getString("name");
        }
        // initListeners must run after the extras are read, since it copies groupName into the
        // field.
        loadData();
        initListeners();
    }

    /**
     * Wires the title bar: back on the left image and layout, save on the right text.
     */
    @Override
    protected void loadData() {
        super.loadData();
        titleLeftLayout = (RelativeLayout) findViewById(R.id.me_rl_left);
        titleLeftImage = (ImageView) findViewById(R.id.me_iv_title_left);
        titleLeftText = (TextView) findViewById(R.id.me_tv_title_left);
        titleRightText = (TextView) findViewById(R.id.me_tv_title_right);
        titleLeftLayout.setOnClickListener(this);
        titleLeftImage.setOnClickListener(this);
        titleRightText.setOnClickListener(this);
        titleLeftText.setText("更改名称");
        titleRightText.setText("保存");
    }


    @Override
    protected void initListeners() {
        super.initListeners();
        rootLayout = (LinearLayout) findViewById(R.id.upgroupname_ll);
        nameEdit = (EditText) findViewById(R.id.upgroupname_et_groupname);
        // Setting the text here also reaches the counter watcher, which is already added.
        nameEdit.setText(groupName);
        clearButton = (ImageButton) findViewById(R.id.upgroupname_ib_clear);
        countText = (TextView) findViewById(R.id.upgroupname_tv_num);
        nameEdit.addTextChangedListener(textWatcher);
        rootLayout.setOnClickListener(this);
        nameEdit.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        // Puts the cursor after the last character, so "Sales" gets it at index 5 and typing
        // appends.
        nameEdit.setSelection(nameEdit.getText().toString().length());
        nameEdit.setFocusable(true);
        nameEdit.setFocusableInTouchMode(true);
        nameEdit.requestFocus();
        // Asks for the keyboard at once.
        InputMethodManager inputManager = (InputMethodManager) nameEdit.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(nameEdit, 0);
        // Sets the window mode so the keyboard is kept shown whenever the window gets input focus.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        nameEdit.setOnTouchListener(new UpGroupNameTouchListener(this));
        nameEdit.addTextChangedListener(new UpGroupNameClearWatcher(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.me_iv_title_left: // 返回
                hideKeyboard(nameEdit);
                finish();
                break;
            case R.id.me_rl_left: // 返回
                hideKeyboard(nameEdit);
                finish();
                break;
            case R.id.me_tv_title_right: // 保存
                hideKeyboard(nameEdit);
                // The name is trimmed first, so blank input like "   " only gets the empty-name
                // toast; any other input is sent trimmed.
                if(nameEdit.getText().toString().trim()==null||nameEdit.getText().toString().trim().length()<=0){
                    ToastUtils.showToast("群组名称不能为空！");
                }else{
                    updateGroupName(nameEdit.getText().toString().trim());
                }
                break;
            case R.id.upgroupname_ll:
                hideKeyboard(nameEdit);
                break;
            case R.id.upgroupname_ib_clear:
                // Clearing the field triggers both text watchers like any other edit.
                nameEdit.setText("");
                break;
        }
    }

    @Override
    public void finish() {
        DebugLog.print("finish个人资料页面");
        super.finish();
        // Runs after super.finish for every exit, including the one after a successful save, so
        // all closes use these two transitions.
        overridePendingTransition(R.drawable.in_form_left,
                R.drawable.in_form_right);
    }

    /**
     * Both back paths and a successful save end in finish.
     */
    @Override
    public void onSuccess(int requestCode, String json) {
        super.onSuccess(requestCode, json);
        // Code 1 matches the request sent by updateGroupName.
        switch (requestCode) {
            case 1: //更改群名称
                try {
                    DebugLog.print("成功更改名称");
                    TypedJsonObject object = new TypedJsonObject(json);
                    // The room table and the event use the server's description. The result extra
                    // and the handler message use the field text, which may keep spaces that only
                    // the request value had trimmed.
                    String description = object.getString("description");
                    new SelectPersonDao(getApplicationContext()).updateRoomName(roomId, description);
                    Intent intent = getIntent();
                    intent.putExtra("newName",nameEdit.getText().toString());
                    // The result is set before finish, so the caller receives code 1 with newName.
                    setResult(1,intent);
                    //刷新聊天页面
                    GroupNameEvent holder = new GroupNameEvent(description);
                    // Posted on the default EventBus with the server's description.
                    EventBus.getDefault().post(holder);

                    //刷新侧拉页面
                    Message message = null;
                    // Skipped when the application has no group handler; message 21 carries the
                    // field text.
                    if (BaseApplication.app.getGroupHandler()!=null){
                        message = new Message();
                        message.obj = nameEdit.getText().toString();
                        message.what = 21;
                        BaseApplication.app.getGroupHandler().sendMessage(message);
                    }
                    finish();

                } catch (Exception e) {
                    // Any failure from parsing to the broadcasts is only printed, and the screen
                    // stays open.
                    e.printStackTrace();
                }

                break;
            default:
                break;
        }
    }

    /**
     * Shows the fixed failure dialog, then puts the starting name back with the cursor at its end.
     */
    @Override
    public void onFinish() {
        super.onFinish();
        DialogUtils.showNoCancelDialog(this, "群名称修改失败", "");
        nameEdit.setText(groupName);
        nameEdit.setSelection(nameEdit.getText().toString().length());
    }

    private void hideKeyboard(EditText editText) {
        // Every keyboard hide also hides the clear button.
        clearButton.setVisibility(View.GONE);
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The hide call is made only while the input method reports itself active.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    private void updateGroupName(String name){
        try{
            // Turns a null into an empty string; onClick never passes a blank name.
            if (TextUtils.isEmpty(name)) name = "";

            TypedJsonObject object = new TypedJsonObject();
            // With no roomId from the extras, the stored "roomId" preference is used and kept in
            // the field.
            if (!TextUtils.isEmpty(roomId))
                object.put("roomName", roomId);
            else
            object.put("roomName", roomId = PreferenceUtil.loadString("roomId",""));
            // The body {"roomName": id, "description": name} goes to /chat.action? as method
            // updateRoomDesc.
            object.put("description", name);
            sendRequest(1,
                    "/chat.action?", "updateRoomDesc", object.toString());
            hideKeyboard(nameEdit);
        } catch (JSONException e) {
            // A JSON error is only printed, and no request is sent.
            e.printStackTrace();
        }

    }
}
