/*
 * Background service that uploads stored exception records to the server and deletes each from the
 * local store once acknowledged. On creation it loads every stored record and sends each with an
 * action id equal to its list position plus one. RequestManager reports back through the
 * ResultCallback methods, which map the id back to the same list entry. Failures are counted per
 * id, and a record is deleted after repeated failures. It also registers a NetworkChangeReceiver
 * for connectivity changes.
 */
package cn.melvotra.td.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;

import cn.melvotra.td.dao.chat.ExceptionDao;
import cn.melvotra.td.model.ExceptionInfo;
import cn.melvotra.td.net.RequestManager;
import cn.melvotra.td.net.TypedJsonObject;
import cn.melvotra.td.net.callback.ResultCallback;
import cn.melvotra.td.utils.log.DebugLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExceptionService extends Service implements ResultCallback {

    private ExceptionDao dao;
    protected RequestManager sender;

    /**
     * Failure count per action id; keys and values are Integers through autoboxing.
     */
    private Map retryCounts;
    /**
     * Must stay unchanged while replies are outstanding, because the callbacks index it by
     * actionId - 1.
     */
    private List pendingExceptions;
    private int pendingCount = 0;
    private BroadcastReceiver networkReceiver;

    /**
     * 向后台发送异常消息
     * 
     * @param log
     * @param actionId
     */
    private void uploadException(ExceptionInfo log, int actionId) {

        try {
            TypedJsonObject json = new TypedJsonObject();
            json.put("phoneModel", log.getPhoneModel());
            json.put("version", log.getVersion());
            json.put("abnormalInfo", log.getAbnormalInfo());
            json.put("loginName", log.getLoginName());
            json.put("clientTime", log.getClientTime());
            sendRequest(actionId, "/user.action?", "SysExceptionInfo", json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void deleteLog(String clientTime) {

        dao.deleteByClientTime(clientTime);
    }

    /**
     * 上传未完的日志
     */
    private void uploadPendingExceptions() {

        pendingExceptions = loadPendingExceptions();
        if (pendingExceptions == null || pendingExceptions.size() <= 0) {
            return;
        }

        int size = pendingExceptions.size();
        pendingCount = size;

        for (int i = 0; i < size; i++) {
            ExceptionInfo rg = (ExceptionInfo) pendingExceptions.get(i);
            // Ids start at 1, so actionId - 1 in onSuccess and onFailure points back to this same
            // entry.
            uploadException(rg, i + 1);
        }
    }

    /**
     * 查找到所有需要提交后台的log
     * 
     * @return
     */
    private List loadPendingExceptions() {

        return dao.findAll();
    }

    @Override
    public IBinder onBind(Intent intent) {

        return null;
    }

    @Override
    public void onCreate() {

        super.onCreate();
        dao = new ExceptionDao(this);

        sender = new RequestManager(this);
        sender.setListener(this);

        retryCounts = new HashMap();
        // Runs after the listener is set, so the replies to these uploads reach onSuccess and
        // onFailure.
        uploadPendingExceptions();

        // 添加网络变化监听者
        networkReceiver = new NetworkChangeReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, filter);
    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onSuccess(int actionId, String result) {

        DebugLog.print("service中的result:" + result);
        // Finds the record by actionId - 1 and removes it from the store by its clientTime.
        ExceptionInfo rg = (ExceptionInfo) pendingExceptions.get(actionId - 1);
        dao.deleteByClientTime(rg.getClientTime());
    }

    @Override
    public void onFailure(int actionId, String result) {

        DebugLog.print("service中的result:" + result);

        // A first failure only records 1 and sends nothing. Later failures for the same id with a
        // count of 1 to 3 resend and add one. A failure seen at count 4 drops the counter and
        // deletes the record.
        if (retryCounts.get(actionId) == null
                || ((Integer) retryCounts.get(actionId)).intValue() == 0) {
            // 没有则存入，且次数为1
            retryCounts.put(actionId, 1);
        } else {
            if (((Integer) retryCounts.get(actionId)).intValue() <= 3) {
                // 该actionId对应的value1至3，继续发送
                uploadException((ExceptionInfo) pendingExceptions.get(actionId - 1), actionId);
                // 次数+1
                retryCounts.put(actionId, ((Integer) retryCounts.get(actionId)).intValue() + 1);
            } else {
                // 删除
                retryCounts.remove(actionId);
                deleteLog(((ExceptionInfo) pendingExceptions.get(actionId - 1)).getClientTime());
            }
        }
    }

    /**
     * Passes null as RequestManager's last argument; the result arrives through the listener set
     * in onCreate.
     */
    protected void sendRequest(int actionId, String url, String action, String json) {

        sender.sendRequest(actionId, url, action, json, null);
    }
}
