/*
 * Process-wide holder that the rest of the app reaches through the static app field, which is set
 * in onCreate after the session base class sets its own instance. It keeps the handlers that
 * screens register so that listeners can post messages to them, along with the static selected and
 * relay user lists and static references to specific activities. It also tracks opened activities,
 * which finishAllActivities closes. Each getter returns null until its matching setter runs, so a
 * screen must register its handler before anything posts to it.
 */
package cn.melvotra.td.application;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;

import cn.melvotra.td.model.ApprovalItem;
import cn.melvotra.td.model.UpdateInfo;
import cn.melvotra.td.ui.ChangePasswordActivity;
import cn.melvotra.td.ui.ChatActivity;
import cn.melvotra.td.ui.ChatGroupActivity;
import cn.melvotra.td.ui.ChatInfoActivity;
import cn.melvotra.td.ui.MeActivity;
import cn.melvotra.td.ui.PersonalInfoActivity;
import cn.melvotra.td.ui.ProcessChatActivity;
import cn.melvotra.td.ui.RelaySelectPeopleActivity;
import cn.melvotra.td.ui.SelectPersonActivity;
import cn.melvotra.td.utils.callback.ChatRoomManager;
import cn.melvotra.td.utils.log.CrashHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 全局application，存储BaseApplication上下文以及一些通用的变量
 *
 */
public class BaseApplication extends UserSessionApplication {
    private Handler messageHandler;
    private Handler processHandler;
    private Handler fileHandler;
    private Handler infoHandler;
    private Handler selectHandler;
    private Handler uiHandler;
    /**
     * Set in onCreate; static helpers such as PreferenceUtil dereference it, so they fail if
     * called before then.
     */
    public static BaseApplication app;
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Every activity given to addActivity, in order; only finishAllActivities empties it.
     */
    public static List activities = new ArrayList();
    private Uri avatarUri;
    /**
     * Static single-screen slots, null until other code assigns them.
     */
    public static ChatActivity chatActivity = null;
    public static ChangePasswordActivity changePasswordActivity = null;
    public static ChatGroupActivity chatGroupActivity = null;
    public static ChatInfoActivity chatInfoActivity = null;
    public static MeActivity meActivity = null;
    public static PersonalInfoActivity personalInfoActivity = null;
    public static ProcessChatActivity processChatActivity = null;
    public static RelaySelectPeopleActivity relaySelectActivity = null;
    /**
     * A value of 1.0 means no scaling until setFontScale changes it.
     */
    private float fontScale = 1.0F;
    public static SelectPersonActivity selectPersonActivity = null;
    private Handler syncHandler;
    private Handler relayHandler;
    private Handler mainHandler;
    /**
     * These flags default to false until their setters run.
     */
    private boolean debugMode = false;
    private boolean networkReady = false;
    private Handler groupHandler;
    private Handler contactHandler;
    private Handler chatListHandler;
    /**
     * Created by putCache on its first call, so it is null before any put.
     */
    private Map cache;
    public File cacheFolder;
    private boolean pendingSync = false;
    private boolean updateRequired = false;


    /**
     * Starts empty; setChatScreen replaces it.
     */
    public static String chatScreen = "";
    public static UpdateInfo session;

    public static UpdateInfo getSession() {
        return session;
    }

    public static void setChatScreen(String chatScreen) {
        BaseApplication.chatScreen = chatScreen;
    }

    public static void setSession(UpdateInfo session) {
        BaseApplication.session = session;
    }

    public static String getChatScreen() {
        return chatScreen;
    }

    /**
     * Starts as an ApprovalItem from the no-argument constructor, separate from the session fields
     * in UserSessionApplication.
     */
    public static ApprovalItem currentUser = new ApprovalItem();
    public static List relayUsers = new ArrayList();

    public static List getRelayUsers() {
        return relayUsers;
    }

    /**
     * Shared picker selection. SelectPersonCheckListener replaces the whole list through
     * setSelectedUsers when a user is unchecked, so code that keeps an old reference misses later
     * changes and should re-read getSelectedUsers instead.
     */
    public static List selectedUsers = new ArrayList();

    public static List getSelectedUsers() {
        return selectedUsers;
    }

    public static ApprovalItem getCurrentUser() {
        return currentUser;
    }

    public void setFontScale(float t) {
        fontScale = t;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void setAvatarUri(Uri uri) {
        avatarUri = uri;
    }

    public void setMainHandler(Handler handler) {
        mainHandler = handler;
    }

    public void setCacheFolder(File folder) {
        cacheFolder = folder;
    }

    /**
     * A put with a key already present replaces its previous ChatRoomManager.
     */
    public void putCache(String key, ChatRoomManager object) {
        if (cache == null)
            cache = new HashMap();
        cache.put(key, object);

    }

    /**
     * Assigns the static field through this, replacing the list for every caller of getRelayUsers.
     */
    public void setRelayUsers(List relayUsers) {
        this.relayUsers = relayUsers;
    }

    public void setNetworkReady(boolean ready) {
        networkReady = ready;
    }

    public void setChatListHandler(Handler handler) {
        chatListHandler = handler;
    }

    /**
     * The same static replacement as setRelayUsers; the new list is what every later
     * getSelectedUsers call returns.
     */
    public void setSelectedUsers(List selectedUsers) {
        this.selectedUsers = selectedUsers;
    }

    public void setPendingSync(boolean value) {
        pendingSync = value;
    }

    public boolean isNetworkReady() {
        return networkReady;
    }

    public void setGroupHandler(Handler handler) {
        groupHandler = handler;
    }

    public void setUpdateRequired(boolean value) {
        updateRequired = value;
    }

    public boolean isUpdateRequired() {
        return updateRequired;
    }

    public void setContactHandler(Handler handler) {
        contactHandler = handler;
    }

    public void setDebugMode(boolean value) {
        debugMode = value;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public Uri getAvatarUri() {
        return avatarUri;
    }

    public void setMessageHandler(Handler handler) {
        messageHandler = handler;
    }

    public void setUiHandler(Handler handler) {
        uiHandler = handler;
    }

    public void setFileHandler(Handler handler) {
        fileHandler = handler;
    }

    public void setSyncHandler(Handler handler) {
        syncHandler = handler;
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    public void setProcessHandler(Handler handler) {
        processHandler = handler;
    }

    /**
     * finish only asks each activity to close; the list is cleared straight afterwards, so a
     * second call finishes nothing.
     */
    public void finishAllActivities() {
        for(int i = 0; i < activities.size(); ++i) {
            ((Activity)activities.get(i)).finish();
        }

        activities.clear();
    }

    public void setSelectHandler(Handler handler) {
        selectHandler = handler;
    }

    public void setRelayHandler(Handler handler) {
        relayHandler = handler;
    }

    public File getCacheFolder() {
        return cacheFolder;
    }

    public void setInfoHandler(Handler handler) {
        infoHandler = handler;
    }

    public Handler getChatListHandler() {
        return chatListHandler;
    }

    public Handler getGroupHandler() {
        return groupHandler;
    }

    public Handler getContactHandler() {
        return contactHandler;
    }

    /**
     * super.onCreate runs first and sets UserSessionApplication.appInstance; then app is published
     * and the crash handler is initialised with this application.
     */
    public void onCreate() {
        super.onCreate();
        app = this;
        CrashHandler.getInstance().init(this);
    }


    /**
     * Null until setMessageHandler runs; the grid click listeners call sendMessage on the result
     * without checking for null.
     */
    public Handler getMessageHandler() {
        return messageHandler;
    }

    /**
     * SelectPersonCheckListener posts empty message 0 here after each selection change.
     */
    public Handler getUiHandler() {
        return uiHandler;
    }

    public Handler getFileHandler() {
        return fileHandler;
    }

    public Handler getSyncHandler() {
        return syncHandler;
    }

    public Handler getProcessHandler() {
        return processHandler;
    }

    public Handler getSelectHandler() {
        return selectHandler;
    }

    public Handler getRelayHandler() {
        return relayHandler;
    }

    public Handler getInfoHandler() {
        return infoHandler;
    }

    public float getFontScale() {
        return fontScale;
    }

}
