/*
 * Hosts the main screen as an ActivityGroup. Four bottom tabs each start a child activity through
 * the LocalActivityManager, and the chosen child's decor view fills the content area. The static
 * currentTab (1 process, 2 office, 3 contacts, 4 me) drives updateTabs, which highlights one tab
 * and resets the other three, and updateTitle. onCreate registers this activity and its handler
 * with BaseApplication, builds the title bar before the tabs and marks the user as logged in. It
 * also connects to openfire when no connection exists, starts ExceptionService and shows a guide
 * on the first run. Back exits only on a second press within two seconds.
 */
package cn.melvotra.td.ui;

import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.melvotra.td.R;
import cn.melvotra.td.application.BaseApplication;
import cn.melvotra.td.application.PreferenceUtil;
import cn.melvotra.td.application.UserSessionApplication;
import cn.melvotra.td.service.ExceptionService;
import cn.melvotra.td.service.VersionUpdateService;
import cn.melvotra.td.utils.DialogUtils;
import cn.melvotra.td.utils.log.DebugLog;
import cn.melvotra.td.utils.GuideUtils;
import cn.melvotra.td.utils.config.LoginCallback;
import cn.melvotra.td.utils.config.LoginManager;
import cn.melvotra.td.utils.config.XmppManager;

/**
 * 主页面
 */
public class MainActivity extends ActivityGroup implements View.OnClickListener, LoginCallback {
    /**
     * 当前的Tab组件的ID
     */
	public static int currentTab = 1;
    /**
     * 流程tab显示的icon
     */
	private ImageView processIcon;
    /**
     * office tab显示的icon
     */
	private ImageView officeIcon;
    /**
     * 联系人tab显示的icon
     */
	private ImageView contactsIcon;
    /**
     * me tab显示的icon
     */
	private ImageView meIcon;
    /**
     * 流程tab显示的文字
     */
	private TextView processText;
    /**
     * office tab显示的文字
     */
	private TextView officeText;
    /**
     * 联系人tab显示的文字
     */
	private TextView contactsText;
    /**
     * me tab显示的文字
     */
	private TextView meText;
    /**
     * 流程tab页
     */
	private LinearLayout processTab;
    /**
     * office tab页
     */
	private LinearLayout officeTab;
    /**
     * 联系人tab页
     */
	private LinearLayout contactsTab;
    /**
     * me tab页
     */
	private LinearLayout meTab;
    /**
     * 下面tab区域的容器
     */
	private RelativeLayout bottomBar;
    /**
     * 中间的内容区域的容器
     */
	private LinearLayout contentLayout;
    /**
     * 网络错误的页面容器
     */
	private LinearLayout netErrorLayout;
    /**
     * 刷新用的全局的Handler
     */
	private Handler handler = new MainMessageHandler(this);
    /**
     * 广播接收器，销毁时注销
     */
	private BroadcastReceiver receiver;
    /**
     * office 新闻的数量
     */
	TextView officeNewsText;
    /**
     * title bar
     */
	private RelativeLayout titleBar;
    /**
     * title bar 左边显示的小图的iconView
     */
	private ImageView titleLeftIcon;
    /**
     * title bar 左边显示的文字
     */
	private TextView titleLeftText;
    /**
     * 上一次按返回键的时间
     */
	private long lastBackPressTime;


	/**
	 * Binds the tab views and makes this activity the click listener for the four tabs and the
	 * network-error view. It then opens the process tab as the starting page.
	 */
	protected void initViews() {
        // 显示网络错误的页面
		netErrorLayout = (LinearLayout) findViewById(R.id.main_ll_net_error);
        // 底部切换tab的页面
		bottomBar = (RelativeLayout) findViewById(R.id.main_bottom);
        // 分别是多个tab显示的icon
		officeIcon = (ImageView) findViewById(R.id.main_iv_office);
		contactsIcon = (ImageView) findViewById(R.id.main_iv_contacts);
		processIcon = (ImageView) findViewById(R.id.main_iv_process);
		meIcon = (ImageView) findViewById(R.id.main_iv_me);
        // 分别是多个tab上显示的文字
		officeText = (TextView) findViewById(R.id.main_tv_office);
		contactsText = (TextView) findViewById(R.id.main_tv_contacts);
		processText = (TextView) findViewById(R.id.main_tv_process);
		meText = (TextView) findViewById(R.id.main_tv_me);
        // 显示新闻条数的TextView
		officeNewsText = (TextView) findViewById(R.id.main_item_tv_office_news);
        // 显示内容的页面的容器
		contentLayout = (LinearLayout) findViewById(R.id.main_ll_content);
        // 多个tab的容器
		officeTab = (LinearLayout) findViewById(R.id.main_ll_office);
		contactsTab = (LinearLayout) findViewById(R.id.main_ll_contacts);
		processTab = (LinearLayout) findViewById(R.id.main_ll_process);
		meTab = (LinearLayout) findViewById(R.id.main_ll_me);

        // 为多个tab设置点击事件
		officeTab.setOnClickListener(this);
		contactsTab.setOnClickListener(this);
		processTab.setOnClickListener(this);
		meTab.setOnClickListener(this);
		netErrorLayout.setOnClickListener(this);
        // 给下边的流程tab添加一个内容页面
		loadTabActivity("ProcessActivity", ProcessActivity1.class);
        // 将流程tab的ID设置为当前tab的ID
		currentTab = 1;
        // 将流程tab的字体和icon设置为选中状态
		updateTabs(currentTab);
        // 将title更新为流程
		updateTitle(currentTab);
	}
	/**
	 * 加载tab里面的内容的Activity和View
	 *
	 * @param tag
	 *            添加的Activity的tag
	 * @param class1
	 *            添加的Activity的class
	 */

	private void loadTabActivity(String tag, Class class1) {
		// Old content is removed first so the area holds only the new child's view. The tag names
		// the child in the LocalActivityManager, and starting a running tag again with
		// FLAG_ACTIVITY_SINGLE_TOP can reuse that child instead of creating a new one.
		contentLayout.removeAllViews();
		Intent intent = new Intent(this, class1);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		Window window = getLocalActivityManager().startActivity(tag, intent);
		View decorView = window.getDecorView();
		// The child's decor view fills the content area in both directions.
		contentLayout.addView(decorView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
	}
	/**
     * 获取是否第一次进入流程聊天
     * @return 第一次进入的标志
     */
	public static boolean isFirstProcessChat() {
		// parseBoolean returns true only for "true" in any letter case, so the default reports a
		// first entry until another value is stored under this key.
		return Boolean.parseBoolean(PreferenceUtil.loadString("isFirsProcessChat", "true"));


	}
    /**
     * 更新title的文字和icon
     *
     * @param tabId
     *            tabID
     */
	private void updateTitle(int tabId) {
		// Tabs 1 to 3 show the title bar with their label. Tab 4 hides it and leaves the label
		// unchanged, and any other id changes nothing.
		switch (tabId) {
		case 1:
			titleBar.setVisibility(View.VISIBLE);
			titleLeftText.setText("流程");
			break;
		case 2:
			titleBar.setVisibility(View.VISIBLE);
			titleLeftText.setText(getResources().getString(R.string.main_office));
			break;
		case 3:
			titleBar.setVisibility(View.VISIBLE);
			titleLeftText.setText(getResources().getString(R.string.main_contact));
			break;
		case 4:
			titleBar.setVisibility(View.GONE);
			break;
		}

	}
	/**
     * 初始化title
     */
	private void initTitleBar() {
		// Only the left text is shown and the icon is hidden. Both still send clicks to onClick,
		// where they fall to the default case.
		titleBar = (RelativeLayout) findViewById(R.id.title);
		titleLeftIcon = (ImageView) findViewById(R.id.public_iv_title_left);
		titleLeftText = (TextView) findViewById(R.id.public_tv_title_left);
		titleLeftIcon.setOnClickListener(this);
		titleLeftText.setOnClickListener(this);
		titleLeftText.setVisibility(View.VISIBLE);
		titleLeftIcon.setVisibility(View.GONE);
	}
    /**
     * 更新tab的icon和文字的颜色变化
     *
     * @param tabId tab的ID
     */
	public void updateTabs(int tabId){
		// Each case paints one tab pressed and the other three normal, so the result depends only
		// on tabId. For example, updateTabs(3) gives contacts the pressed icon and colour and
		// resets process, office and me; an id outside 1 to 4 leaves every tab as it was.
		switch (tabId) {
		case 1:
			processIcon.setImageDrawable(getResources().getDrawable(R.drawable.main_tab_flow_pressed));
			processText.setTextColor(getResources().getColor(R.color.main_tab_text_press));
			officeText.setTextColor(getResources().getColor(
					R.color.main_tab_text_normal));
			contactsText.setTextColor(getResources().getColor(
					R.color.main_tab_text_normal));
			meText.setTextColor(getResources().getColor(
					R.color.main_tab_text_normal));

			officeIcon.setImageDrawable(getResources().getDrawable(R.drawable.main_tab_office_normal));
			contactsIcon.setImageDrawable(getResources().getDrawable(R.drawable.main_tab_contacts_normal));
			meIcon.setImageDrawable(getResources().getDrawable(R.drawable.main_tab_me_normal));
			break;
		case 2:
			officeIcon.setImageDrawable(getResources().getDrawable(R.drawable.main_tab_office_pressed));
			officeText.setTextColor(getResources().getColor(R.color.main_tab_text_press));
			contactsText.setTextColor(getResources().getColor(
					R.color.main_tab_text_normal));
			processText.setTextColor(getResources().getColor(
					R.color.main_tab_text_normal));
			meText.setTextColor(getResources().getColor(
					R.color.main_tab_text_normal));

			contactsIcon.setImageDrawable(getResources().getDrawable(R.drawable.main_tab_contacts_normal));
			processIcon.setImageDrawable(getResources().getDrawable(R.drawable.main_tab_flow_normal));
			meIcon.setImageDrawable(getResources().getDrawable(R.drawable.main_tab_me_normal));
			break;
		case 3:
			contactsIcon.setImageDrawable(getResources().getDrawable(R.drawable.main_tab_contacts_pressed));
			contactsText.setTextColor(getResources().getColor(R.color.main_tab_text_press));
			officeText.setTextColor(getResources().getColor(
					R.color.main_tab_text_normal));
			processText.setTextColor(getResources().getColor(
					R.color.main_tab_text_normal));
			meText.setTextColor(getResources().getColor(
					R.color.main_tab_text_normal));
			
			officeIcon.setImageDrawable(getResources().getDrawable(R.drawable.main_tab_office_normal));
			processIcon.setImageDrawable(getResources().getDrawable(R.drawable.main_tab_flow_normal));
			meIcon.setImageDrawable(getResources().getDrawable(R.drawable.main_tab_me_normal));
			break;
		case 4:
			meIcon.setImageDrawable(getResources().getDrawable(R.drawable.main_tab_me_pressed));
			meText.setTextColor(getResources().getColor(R.color.main_tab_text_press));
			officeText.setTextColor(getResources().getColor(
					R.color.main_tab_text_normal));
			contactsText.setTextColor(getResources().getColor(
					R.color.main_tab_text_normal));
			processText.setTextColor(getResources().getColor(
					R.color.main_tab_text_normal));
			
			officeIcon.setImageDrawable(getResources().getDrawable(R.drawable.main_tab_office_normal));
			contactsIcon.setImageDrawable(getResources().getDrawable(R.drawable.main_tab_contacts_normal));
			processIcon.setImageDrawable(getResources().getDrawable(R.drawable.main_tab_flow_normal));
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main_activity);
        BaseApplication.app.addActivity(this);
        // The handler is stored in BaseApplication and message 1 is sent through the stored
        // reference. The same message goes out again further down and on every resume.
        BaseApplication.app.setChatListHandler(handler);
        BaseApplication.app.getChatListHandler().sendEmptyMessage(1);

        // 初始化title
        initTitleBar();
        // 初始化tab
        initViews();
        // From here on, LoginActivity.requestLogin sends isLogin as "1".
        PreferenceUtil.saveString("isLogin", "1");
        // The update dialog is shown whenever BaseApplication holds a session; this method decides
        // on that non-null check alone.
        if (BaseApplication.getSession() != null) {
            // 提示版本更新
            DialogUtils.showSecondaryDialog(MainActivity.this, "版本更新", "检测到有新版本，是否要更新？", new VersionUpdateClickListener(this));
        }

        // 连接openfire
        connectOpenFire();
        handler.sendEmptyMessage(1);
        // ExceptionService is also started in onStart and onResume. Repeated startService calls
        // reach the running service rather than creating a second one.
        Intent intent = new Intent(this, ExceptionService.class);
        startService(intent);
        // Reads isFirstMainActivity through LoginActivity.isFirstRun. Writing "false" right after
        // means the guide shows only on the first start that reaches this point.
        if (LoginActivity.isFirstRun()) {
            GuideUtils.showGuide(this, popupOkListener, popupCancelListener,R.drawable.main_pw);
        }
        PreferenceUtil.saveString("isFirstMainActivity", "false");


    }


    @Override
	protected void onDestroy() {
		super.onDestroy();
		DebugLog.print("销毁了MainActivity");
		// Unregistering only when a receiver is set avoids the exception thrown for a receiver
		// that was never registered.
		if(receiver!=null){
			unregisterReceiver(receiver);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Back is handled on ACTION_DOWN and always consumed. A press at 10 000 ms with the last
		// at 0 is 10 000 ms apart, over 2000, so it only shows the toast and stores 10 000. A
		// press at 11 500 ms is then 1500 ms apart and finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (System.currentTimeMillis() - lastBackPressTime > 2000) {
				lastBackPressTime = System.currentTimeMillis();
				Toast.makeText(this, "再按一次，退出TD！", Toast.LENGTH_SHORT).show();
			} else {
				finish();
			}
		} else {
			// Other keys get the default handling, and its result is returned.
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	/**
	 * Field initializers run during construction, so both listeners exist before onCreate passes
	 * them to GuideUtils.showGuide; each is given this activity.
	 */
	View.OnClickListener popupOkListener = new MainTabClickListener(this);
	View.OnClickListener popupCancelListener = new ResetSettingsClickListener(this);
	/**
	 * tab的点击事件
	 */
	@Override
	public void onClick(View v) {

		// 点击tab时的缩放动画
		ScaleAnimation scaleAnimation = new ScaleAnimation(0.5f, 1.2f, 0.5f,
				1.2f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		// Scales from half size to 1.2 times around the view's centre over 300 ms; it plays only
		// on the icon of the tab being switched to.
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(scaleAnimation);
		set.setDuration(300);

		switch (v.getId()) {
			case R.id.main_ll_process:
				// A click on the tab already shown skips the reload, so its child stays as it is.
				if (currentTab != 1) {
					processIcon.startAnimation(set);
					loadTabActivity("ProcessActivity", ProcessActivity1.class);
					currentTab = 1;
				}
				break;
			case R.id.main_ll_office:
				if (currentTab != 2) {
					officeIcon.startAnimation(set);
					loadTabActivity("OfficeActivity", OfficeActivity.class);
					currentTab = 2;
				}
				break;
			case R.id.main_ll_contacts:
				if (currentTab != 3) {
					contactsIcon.startAnimation(set);
					loadTabActivity("ContactActivity", ContactActivity.class);
					currentTab = 3;
				}
				break;
			case R.id.main_ll_me:
				if (currentTab != 4) {
					meIcon.startAnimation(set);
					loadTabActivity("MeActivity", MeActivity.class);
					currentTab = 4;
				}
				break;
			default:
				break;
		}

		// Runs for every click, including the title and network-error views, so those just
		// re-apply the current tab's state.
		updateTabs(currentTab);
		updateTitle(currentTab);
	}
	@Override
	protected void onResume() {
		super.onResume();
		Intent intent = new Intent(this, ExceptionService.class);
		startService(intent);
		handler.sendEmptyMessage(1);

	}
	@Override
	protected void onStart() {
		super.onStart();
		Intent intent = new Intent(this, ExceptionService.class);
		startService(intent);
	}

	/**
     * 启动版本更新服务，传入新版本apk的地址
     */
    void startVersionUpdate(String apkUrl) {
        // The apk address travels to VersionUpdateService as the extra apk_url.
        Intent intent = new Intent(this, VersionUpdateService.class);
        intent.putExtra("apk_url", apkUrl);
        startService(intent);
    }

    /**
     * 连接openfire，已有连接时不再重新连接
     */
    public void connectOpenFire() {
        System.out.println("MainActivity connectOpenFire执行了");
        // A connection is opened only when none exists, using the user id and sid from
        // UserSessionApplication; the outcome arrives in onLoginSuccess or onLoginFailed.
        if (XmppManager.connection == null) {
            // LoginManager is given this activity twice, as the context and as the LoginCallback.
            LoginManager loginManager = new LoginManager(this, this);
            System.out.println("MainActivity== ConstantApplication.app.getSid():"
                    + UserSessionApplication.appInstance.getSid());
            loginManager.login(UserSessionApplication.appInstance.getCurrentUserId(),
                    UserSessionApplication.appInstance.getSid());
        } else {
            System.out.println("XmppTool.con 不为空，不需要重新连接");
        }

    }

    @Override
    public void onLoginSuccess() {
        DebugLog.print("openfire连接成功");
    }

    @Override
    public void onLoginFailed() {
        DebugLog.print("openfire连接失败");
    }



    @Override
    public void finish() {
        super.finish();
    }

}
