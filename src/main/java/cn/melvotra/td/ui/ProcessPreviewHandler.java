/*
 * Handles messages for the process preview screen: code 1 hides the wait dialog, any other code is
 * ignored, and the base handleMessage runs afterwards in every case.
 */
package cn.melvotra.td.ui;

import android.os.Handler;
import android.os.Message;

import cn.melvotra.td.utils.DialogUtils;

class ProcessPreviewHandler extends Handler {

     ProcessPreviewHandler(ProcessPreviewActivity processpreviewactivity) {
        super();
        activity = processpreviewactivity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1: // 关闭等待框
                DialogUtils.hideDialog();
                break;            
            default:
                break;
        }
        super.handleMessage(msg);
    }
    final ProcessPreviewActivity activity;
}
