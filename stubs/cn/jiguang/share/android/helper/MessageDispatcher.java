/*
 * Stand-in for cn.jiguang.share.android.helper.MessageDispatcher (the JShare helper that
 * TaskHandler serves), written from TaskHandler: a thread of its own whose TaskHandler takes task
 * results (a code and a result map) posted by any thread and hands them to the listener on that
 * thread. stop() ends the thread.
 */
package cn.jiguang.share.android.helper;

import android.os.HandlerThread;

import java.util.HashMap;

public class MessageDispatcher {

    public interface OnTaskResultListener {
        void onTaskResult(int code, HashMap<String, Object> result);
    }

    private final HandlerThread thread;
    private final TaskHandler handler;
    private final OnTaskResultListener listener;

    public MessageDispatcher(OnTaskResultListener listener) {
        this.listener = listener;
        thread = new HandlerThread("MessageDispatcher");
        thread.start();
        handler = new TaskHandler(this, thread.getLooper());
    }

    /** Queues a task result; the listener gets it on the dispatcher's thread. */
    public void postTaskResult(int code, HashMap<String, Object> result) {
        handler.obtainMessage(1, code, 0, result).sendToTarget();
    }

    @SuppressWarnings("unchecked")
    static void dispatchTaskResult(MessageDispatcher dispatcher, int code, HashMap result) {
        if (dispatcher.listener != null) {
            dispatcher.listener.onTaskResult(code, result);
        }
    }

    public void stop() {
        thread.quit();
    }
}
