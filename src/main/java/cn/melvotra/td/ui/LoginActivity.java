/*
 * Runs the login screen. It wires the email and password fields, their clear buttons and the
 * password eye, checks the input, and sends request 1 with the encoded password. While that
 * request is pending it shows a loading view and a 10-second LoginTimerTask waits. Replies come
 * back through onSuccess and onFailure, keyed by request number. For request 1 the timer is
 * cancelled, and a readable success builds a LoginInfo, drops any open XMPP connection and opens
 * MainActivity. A layout listener on the background spots the soft keyboard by a drop in height
 * and posts a delayed scroll runnable.
 */
package cn.melvotra.td.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.melvotra.td.R;
import cn.melvotra.td.application.BaseApplication;
import cn.melvotra.td.application.PreferenceUtil;
import cn.melvotra.td.data.LoginInfo;
import cn.melvotra.td.data.MessageList;
import cn.melvotra.td.net.MyActivity;
import cn.melvotra.td.net.ResponseCodes;
import cn.melvotra.td.net.TypedJsonObject;
import cn.melvotra.td.utils.DialogUtils;
import cn.melvotra.td.utils.log.DebugLog;
import cn.melvotra.td.utils.EmailValidator;
import cn.melvotra.td.utils.PasswordEncoder;
import cn.melvotra.td.utils.ToastUtils;
import cn.melvotra.td.utils.config.XmppManager;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

/**
 * 登录界面
 */
public class LoginActivity extends MyActivity implements View.OnClickListener, View.OnLayoutChangeListener {
    /**
     * 背景图的View
     */
    private View backgroundView;
    /**
     * 邮箱icon
     */
    ImageView emailIcon;
    /**
     * 锁icon
     */
    ImageView lockIcon;
    /**
     * 整个背景
     */
    private LinearLayout backgroundLayout;
    /**
     * 登录页
     */
    LinearLayout loginLayout;
    /**
     * 登陆的loading的dialog
     */
    View loadingDialog;
    /**
     * 用户名输入框
     */
    EditText usernameInput;
    /**
     * 密码输入框
     */
    EditText passwordInput;
    /**
     * 清除用户名输入的的按钮
     */
    ImageButton usernameClear;
    /**
     * 清除密码输入的的按钮
     */
    ImageButton passwordClear;
    /**
     * 密码可见性按钮
     */
    private ImageButton eyeButton;
    /**
     * 输入错误时显示的页面
     */
    View toastView;
    /**
     * 输入错误时显示的页面的输入错误的文案
     */
    TextView toastText;
    /**
     * 登录等待的Timer
     */
    Timer loginTimer;
    /**
     * 登陆按钮
     */
    Button loginButton;
    /**
     * 手机屏幕的高度
     */
    private int screenHeight;
    /**
     * 一个标致位，用来判断当前密码是明文还是密文
     */
    boolean passwordVisible = false;
    /**
     * Advanced on each failed reply to request 1 and reset before it passes 2, so it cycles 1, 2,
     * 1, 2.
     */
    private int loginRetryCount = 0;
    /**
     * 判断键盘是否展开的高度阀值
     */
    private int keyboardThreshold = 0;
    /**
     * Rebuilt from the reply body on every reply to request 1 that reaches onSuccess.
     */
    private LoginInfo userInfo;

    /**
     * Created anew on each login that passes validation and scheduled on a new loginTimer.
     */
    private TimerTask loginTimerTask;
    /**
     * 登录页面里面用户名密码输入框的滑动条。用来键盘展开的时候滑动屏幕
     */
    ScrollView scrollView;
    /**
     * 登录页面的Handler
     */
    Handler handler = new LoginStateHandler(this);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set true here and back to false in finish, so the flag spans this screen's lifetime.
        BaseApplication.app.setNetworkReady(true);
        setContentView(R.layout.login_activity);
        // The same handler receives messages 1 and 4 sent from onSuccess and onFailure.
        BaseApplication.app.setRelayHandler(handler); // 为BaseApplication里面的relayHandler赋值
        initData();
        initListeners();
        // 将第一次运行的状态存储为false
        PreferenceUtil.saveString("isFirstInstall", "false");
        PreferenceUtil.loadString("isLogin", "0");
    }

    @Override
    protected void initData() {
        super.initData();
        // Pixel height of the default display. With 1920 the threshold becomes 640, so
        // onLayoutChange treats a drop of more than 640 px in the background's bottom as the
        // keyboard opening.
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        // 设定键盘是否显示的阀值
        keyboardThreshold = screenHeight / 3;
    }

    @Override
    protected void initListeners() {
        backgroundView = findViewById(R.id.login_rl_bg);
        scrollView = (ScrollView) findViewById(R.id.login_sv);
        loginButton = (Button) findViewById(R.id.login_bt_login);

        emailIcon = (ImageView) findViewById(R.id.login_iv_email);
        lockIcon = (ImageView) findViewById(R.id.login_iv_lock);
        backgroundLayout = (LinearLayout) findViewById(R.id.login_ll_bg);
        loginLayout = (LinearLayout) findViewById(R.id.login_ll_login);
        loadingDialog = findViewById(R.id.login_dialog_load);
        usernameInput = (EditText) findViewById(R.id.login_et_username);
        passwordInput = (EditText) findViewById(R.id.login_et_password);
        usernameClear = (ImageButton) findViewById(R.id.login_ib_username_clear);
        passwordClear = (ImageButton) findViewById(R.id.login_ib_password_clear);

        // A saved login name fills the email field, moves focus to the password field and puts the
        // caret at the end of the password text.
        String loginName = PreferenceUtil.loadString("loginName", "");
        if (!TextUtils.isEmpty(loginName)) {
            usernameInput.setText(loginName);
            passwordInput.requestFocus();

            // The username clear button stays hidden in both branches; only a non-empty password
            // shows its clear button.
            if (passwordInput.getText().toString().isEmpty()) {
                usernameClear.setVisibility(View.GONE);
                passwordClear.setVisibility(View.GONE);
            } else {
                usernameClear.setVisibility(View.GONE);
                passwordClear.setVisibility(View.VISIBLE);
            }

            Editable passwordEditable = passwordInput.getText();
            Selection.setSelection(passwordEditable, passwordEditable.length());
        }

        // Each icon is chosen once here, from whether its field is empty when the screen opens.
        if (usernameInput.getText().toString().isEmpty()) {
            emailIcon.setImageDrawable(getResources().getDrawable(R.drawable.login_icon_unmail));
        } else {
            emailIcon.setImageDrawable(getResources().getDrawable(R.drawable.login_icon_mail));
        }
        if (passwordInput.getText().toString().isEmpty()) {
            lockIcon.setImageDrawable(getResources().getDrawable(R.drawable.login_icon_unlock));
        } else {
            lockIcon.setImageDrawable(getResources().getDrawable(R.drawable.login_icon_lock));
        }
        eyeButton = (ImageButton) findViewById(R.id.login_ib_eye);
        // 用来显示错误信息的并显示错误信息的控件
        toastView = findViewById(R.id.login_view_toast);
        toastText = (TextView) findViewById(R.id.login_tv_toast);

        // 设置显示错误信息的view的点击事件
        toastView.setOnClickListener(this);
        // Must follow setOnClickListener, which makes a view clickable, so the toast view starts
        // out not clickable.
        toastView.setClickable(false);
        // 设置显示显示密码按钮的点击事件
        eyeButton.setOnClickListener(this);
        // 设置清空用户名按钮的点击事件
        usernameClear.setOnClickListener(this);
        // 设置清空密码按钮的点击事件
        passwordClear.setOnClickListener(this);
        // 设置用户名输入框的触摸事件
        usernameInput.setOnTouchListener(new EmailFieldTouchListener(this));
        // 设置密码输入框的触摸事件
        passwordInput.setOnTouchListener(new PasswordFieldTouchListener(this));

        loginButton.setOnClickListener(this);
        backgroundLayout.setOnClickListener(this);
        // Registering a listener makes the loading view clickable, so taps on it land in onClick's
        // default case and do nothing.
        loadingDialog.setOnClickListener(this);
        usernameInput.addTextChangedListener(new EmailTextWatcher(this));
        passwordInput.addTextChangedListener(new PasswordTextWatcher(this));
    }

    @Override
    public void onSuccess(int what, String response) {
        super.onSuccess(what, response);
        Intent intent = null;
        switch (what) {
            // Request 1 is the login. Its reply stops the 10-second wait and hides the loading
            // view before the body is checked.
            case 1:
                loginTimer.cancel();
                loadingDialog.setVisibility(View.GONE);
                userInfo = new LoginInfo();
                if (!userInfo.parseLogin(response)) {
                    // an unreadable reply is shown as the network hint, as when none comes
                    handler.sendEmptyMessage(1);
                    break;
                }
                userInfo.getLoginStatus();
                System.out.println("用户状态：" + userInfo.getLoginStatus());
                System.out.println("XmppTool.con" + XmppManager.connection);


                // An XMPP connection still open is disconnected first;
                // MainActivity.connectOpenFire opens one only when XmppManager.connection is null.
                if (XmppManager.connection != null
                        && XmppManager.isConnected()) {
                    System.out.println("XmppTool.isConnect()"
                            + XmppManager.isConnected());
                    System.out.println("请求登陆成功==");
                    // 退出登录openfire
                    XmppManager.disconnect();
                }

                // finish here also clears the network-ready flag and hides any dialog before
                // leaving.
                intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                finish();


                break;
            // The reply to request 2 is parsed into a MessageList. MainActivity opens only when
            // parsing succeeds; a JSONException leaves this screen in place.
            case 2:
                DebugLog.print("网络请求成功2");
                MessageList messageList = new MessageList(this);
                try {
                    messageList.parseMessages(response);
                    intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onFailure(int what, String response) {
        super.onFailure(what, response);
        switch (what) {
            // Every login failure cancels the wait. CODE_B0001 keeps the loading view up and sends
            // message 4 to the handler, CODE_B0010 also shows the offline dialog, and all other
            // codes, CODE_DUPLICATE included, just hide the loading view.
            case 1:
                loginTimer.cancel();
                if (response.equals(ResponseCodes.CODE_DUPLICATE)) {
                    loadingDialog.setVisibility(View.GONE);
                } else if (response.equals(ResponseCodes.CODE_B0001)) {
                    handler.sendEmptyMessage(4);
                } else if (response.equals(ResponseCodes.CODE_B0010)) {
                    loadingDialog.setVisibility(View.GONE);
                    DialogUtils.showOfflineDialog(this);
                } else {
                    loadingDialog.setVisibility(View.GONE);
                }
                // The reset comes before the increment, so the count runs 0→1, 1→2, then 2→0→1 on
                // the third failure.
                if (loginRetryCount >= 2) {
                    loginRetryCount = 0;
                }
                loginRetryCount++;

                break;
            // A failed request 2 still opens MainActivity, while a successful one with an
            // unparseable body does not.
            case 2:
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                finish();

                break;
            default:
                break;
        }
    }

    /**
     * 登录操作
     */
    protected void login(String email, String password) {
        // Forcing the flag to true makes togglePasswordVisibility take its else branch. That
        // branch sets the eye icon and TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_PASSWORD and leaves
        // the flag false, and this happens even when validation then fails.
        passwordVisible = true;
        togglePasswordVisibility();
        // Invalid input returns after its toast, so no loading view or timer is created.
        if (!validateInput(email, password)) {
            return;
        }

        loadingDialog.setVisibility(View.VISIBLE);

        loginTimerTask = new LoginTimerTask(this);
        loginTimer = new Timer();
        // The wait fires after 10 000 ms; a reply to request 1 and onBackPressed cancel it.
        // loginTimer stays null until the first call reaches this line.
        loginTimer.schedule(loginTimerTask, 10 * 1000);

        // The keyboard is closed through the password field's window token before the request goes
        // out.
        hideKeyboard(passwordInput);
        requestLogin(email, password);

    }

    /**
     * 校验输入的用户名密码是否合法
     *
     * @param email    用户名
     * @param password 密码
     * @return 是否合法
     */
    protected boolean validateInput(String email, String password) {
        // Checks run in order: empty email, empty password, then email format. Only the first
        // failing rule shows a toast; for example, an empty email with any password shows the
        // empty-input message.
        boolean result = false;
        if (TextUtils.isEmpty(email)) {
            ToastUtils.showToast(getResources().getString(R.string.register_username_password_empty));
        } else if (TextUtils.isEmpty(password)) {
            ToastUtils.showToast(getResources().getString(R.string.register_username_password_empty));
        } else if (!EmailValidator.isValid(email)) {
            ToastUtils.showToast("邮箱格式不对！！");
        } else {
            result = true;
        }
        return result;
    }

    /**
     * 发送网络请求
     *
     * @param email     用户名
     * @param password  密码
     */
    protected void requestLogin(String email, String password) {
        // The body is sent under request number 1, so its reply reaches case 1 of onSuccess or
        // onFailure.
        super.onRefresh();
        try {
            TypedJsonObject params = new TypedJsonObject();
            params.put("loginName", email);
            // Only the encoded form of the password goes into the body.
            params.put("loginPwd", PasswordEncoder.encode(password));
            // When the first read of isLogin yields an empty string, it is read again with default
            // "0"; otherwise the stored value is sent as is. MainActivity stores "1" each time it
            // is created.
            if (PreferenceUtil.loadString("isLogin", "").equals("")) {
                params.put("isLogin", PreferenceUtil.loadString("isLogin", "0"));
            } else {
                params.put("isLogin", PreferenceUtil.loadString("isLogin", ""));
            }
            sendRequest(1, "/user.action?", "login", params.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Same body as requestLogin without the isLogin field, sent as forceLogin under request 1, so
     * its reply is handled exactly like a normal login.
     */
    protected void requestForceLogin(String email, String password) {
        super.onRefresh();
        try {
            TypedJsonObject params = new TypedJsonObject();
            params.put("loginName", email);
            params.put("loginPwd", PasswordEncoder.encode(password));
            sendRequest(1, "/user.action?", "forceLogin", params.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 隐藏键盘，输入框失去焦点
     *
     * @param editText 对应的输入框
     */
    void hideKeyboard(EditText editText) {
        // Both cursors are hidden whichever field is passed; only the passed field's window token
        // is used to close the keyboard.
        passwordInput.setCursorVisible(false);
        usernameInput.setCursorVisible(false);
        InputMethodManager inputMethodMan = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The hide call is made only while the input method manager reports itself active.
        if (inputMethodMan.isActive()) {
            inputMethodMan.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * 输入框的获得焦点
     *
     * @param editText 对应的输入框
     */
    private void focusInputDelayed(EditText editText) {

        editText.setFocusable(true);
        // The scroll runnable is posted on the scroll view's queue with a 100 ms delay, so it runs
        // after the layout callback that asked for it has returned.
        scrollView.postDelayed(new ScrollToBottomRunnable(this), 100);
    }


    /**
     * 登录页面退出的时候，重置状态并关闭对话框
     */
    @Override
    public void finish() {
        // Clears the flag set in onCreate and hides any dialog DialogUtils holds, for every path
        // that finishes this activity.
        BaseApplication.app.setNetworkReady(false);
        DialogUtils.hideDialog();
        super.finish();
    }

    /**
     * 切换密码可见性
     */
    protected void togglePasswordVisibility() {
        // Each branch sets the eye icon and input type, then flips the flag, so successive calls
        // alternate. Flag false gives the uneye icon with TYPE_TEXT_VARIATION_PASSWORD alone; flag
        // true gives the eye icon with TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_PASSWORD.
        if (!passwordVisible) {
            eyeButton.setBackground(getResources().getDrawable(R.drawable.login_icon_uneye));
            passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
            passwordVisible = !passwordVisible ? true : false;
        } else {
            eyeButton.setBackground(getResources().getDrawable(R.drawable.login_icon_eye));
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            passwordVisible = !passwordVisible ? true : false;
        }
        // Puts the caret back at the end of the password after the type change.
        Editable passwordEditable = passwordInput.getText();
        Selection.setSelection(passwordEditable, passwordEditable.length());
    }

    /**
     * 点击返回键
     */
    @Override
    public void onBackPressed() {
        DialogUtils.hideDialog();
        // While a login is pending, back only cancels the wait and hides the loading view.
        // loginTimer exists here because login creates it whenever it shows the loading view.
        if (loadingDialog.getVisibility() == View.VISIBLE) {
            loginTimer.cancel();
            loadingDialog.setVisibility(View.GONE);
        } else {
            // finish runs first so the network flag and dialog are cleared before the default back
            // handling.
            finish();
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_ll_bg:
                hideKeyboard(passwordInput);
                break;
            case R.id.login_ib_username_clear:
                usernameInput.setText("");
                break;
            case R.id.login_ib_password_clear:
                passwordInput.setText("");
                break;
            case R.id.login_ib_eye:
                togglePasswordVisibility();
                break;
            // Reads both fields at click time and hands the raw text to login, which validates it.
            case R.id.login_bt_login:
                DebugLog.print("点击登陆");
                login(usernameInput.getText().toString(),
                        passwordInput.getText().toString());
                break;
            default:
                break;
        }
    }

    // 销毁时关闭对话框
    @Override
    protected void onDestroy() {
        DialogUtils.hideDialog();
        DebugLog.print("销毁了");
        super.onDestroy();
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right,
                               int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // 布局高度缩小超过阀值时视为键盘弹出
        if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom) > keyboardThreshold) {
            // Always passes the username field, whichever field has focus.
            focusInputDelayed(usernameInput);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The layout listener is attached on resume, so keyboard detection starts once the
        // activity is in front.
        backgroundView.addOnLayoutChangeListener(this);
    }

    /**
     * Reads the flag MainActivity stores as "false" after its first start. parseBoolean gives true
     * only for "true" in any letter case, so with the default "true" a first run is reported until
     * that write.
     */
    public static boolean isFirstRun() {
        return Boolean.parseBoolean(PreferenceUtil.loadString("isFirstMainActivity", "true"));
    }

    /**
     * 在子线程中执行后续操作
     */
    @Override
    public void onFinish() {
        super.onFinish();
        // LoginSplashRunnable gets this activity and runs on a new plain thread, so any view work
        // it does has to be posted back to the main thread.
        new Thread(new LoginSplashRunnable(this)).start();
    }

}
