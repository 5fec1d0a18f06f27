/*
 * Handler tied to one ChatRoomManager: a message whose what is 3 sends a fixed text into the
 * owner's current room, and every other code is ignored. Because dispatchMessage itself is
 * overridden, posted Runnables are never run.
 */
package cn.melvotra.td.utils.callback;

import android.os.Handler;
import android.os.Message;

import org.jivesoftware.smack.XMPPException;

import cn.melvotra.td.utils.log.DebugLog;

class ChatHandler extends Handler {
    final ChatRoomManager owner;

    ChatHandler(ChatRoomManager owner) {
        this.owner = owner;
    }

    @Override
    public void dispatchMessage(Message msg) {
        switch(msg.what) {
        case 3:
            try {
            	   DebugLog.print("Handler");
            	
                this.owner.muc.sendMessage("我要疯了");
            } catch (XMPPException e) {
                e.printStackTrace();
            }

            return;
        default:
        }
    }
}
