/*
 * Tracks whether the chat list is scrolled to its last item. scrollToBottomFlag is 1 at the bottom
 * and 0 anywhere else.
 */
package cn.melvotra.td.ui;

import android.util.Log;
import android.widget.AbsListView;

class ChatScrollListener implements AbsListView.OnScrollListener {
    final ChatActivity activity;

    ChatScrollListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override

    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // 判断滚动到顶部

        if (firstVisibleItem == 0) {

            Log.e("log", "滑到顶部");
            activity.scrollToBottomFlag = 0;
        }

        // 判断滚动到底部

        if (visibleItemCount + firstVisibleItem != totalItemCount) {
            Log.e("log", "不在底部");
            activity.scrollToBottomFlag = 0;
        }
        if (visibleItemCount + firstVisibleItem == totalItemCount) {
            Log.e("log", "滑到底部");
            activity.scrollToBottomFlag = 1;
        }

    }
}
