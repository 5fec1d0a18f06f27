/*
 * Tracks whether the chat list is scrolled to its bottom, storing 1 or 0 in the activity's
 * scrollMode on every scroll callback. The log lines only trace which case fired.
 */
package cn.melvotra.td.ui;

import android.util.Log;
import android.widget.AbsListView;

class ProcessChatScrollListener implements AbsListView.OnScrollListener {
final ProcessChatActivity chatActivity;
	
	ProcessChatScrollListener(ProcessChatActivity chatActivity) {
		this.chatActivity = chatActivity;
	}
        /**
         * Only item positions matter here, so scroll state changes are ignored.
         */
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // The checks are not exclusive. On a list that fits on one screen, the top check sets
            // 0 and the bottom check then sets 1. So scrollMode ends as 1 exactly when the last
            // item is visible, and 0 otherwise.
            if (firstVisibleItem == 0) {
            	Log.e("log", "滑到顶部");
            	chatActivity.scrollMode = 0;
            	
            }
            
            if (firstVisibleItem + visibleItemCount != totalItemCount) {
            	Log.e("log", "不在底部");
            	chatActivity.scrollMode = 0;
            }
            
            // Example: with 20 items, first visible 12 and 8 visible gives 12 + 8 == 20, so the
            // mode is 1. First visible 10 gives 18, so the mode stays 0.
            if (firstVisibleItem + visibleItemCount == totalItemCount) {
          	Log.e("log", "滑到底部");
          	chatActivity.scrollMode = 1;
          }

        }
}
