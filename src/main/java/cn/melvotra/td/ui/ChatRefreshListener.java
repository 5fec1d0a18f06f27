/*
 * Reloads chat history for the activity's room when the list is pulled down. Pulling up to load
 * more does nothing.
 */
package cn.melvotra.td.ui;

import cn.melvotra.td.application.PreferenceUtil;
import cn.melvotra.td.ui.view.refreshview.PullToRefreshLayout;
import cn.melvotra.td.ui.view.refreshview.PullRefreshListener;

class ChatRefreshListener implements PullRefreshListener {
    final ChatActivity activity;

    ChatRefreshListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh(final PullToRefreshLayout layout) {
        // Cleared first: ChatRefreshDoneHandler and ChatRefreshFailedHandler finish the refresh only
        // while this flag is false.
        activity.loadingHistory = false;
        // Prints both the activity's room id and the one saved under roomId. Only the activity's
        // field is passed to loadHistory.
        System.out.println("44====roomId" + activity.roomId);
        System.out.println("111144====roomId" + PreferenceUtil.loadString("roomId",""));
        activity.loadHistory(activity.roomId);// 加载历史数据
    }


    @Override
    public void onLoadMore(PullToRefreshLayout layout) {
    }
}
