/*
 * Runs on the given looper's thread and routes each message to its MessageDispatcher: what 1
 * forwards a task result, what 2 stops the dispatcher, and any other code is dropped.
 */
package cn.jiguang.share.android.helper;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.HashMap;

class TaskHandler extends Handler {

    final MessageDispatcher owner;
    /**
     * Messages posted here run on the looper's thread, not the sender's.
     */
    public TaskHandler(MessageDispatcher messageDispatcher, Looper looper) {
        super(looper);
        this.owner = messageDispatcher;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // arg1 carries the task code, obj the task's result map
                MessageDispatcher.dispatchTaskResult(this.owner, msg.arg1, (HashMap) msg.obj);
                return;
            case 2:
                this.owner.stop();
                return;
            default:
                return;
        }
    }
}
