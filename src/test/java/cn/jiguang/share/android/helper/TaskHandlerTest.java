/*
 * TaskHandler, the handler of the share helper's MessageDispatcher: it hands a task result to the
 * dispatcher's listener on the dispatcher's thread, and its stop message ends that thread.
 */
package cn.jiguang.share.android.helper;

import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class TaskHandlerTest {

    @Test
    public void handsTaskResultOnAndStops() throws Exception {
        // The listener runs on the dispatcher's own thread, so it hands each delivery through a
        // blocking queue, and the test thread waits on it with a timeout. Each entry holds the
        // code, the result and the delivering thread.
        final LinkedBlockingQueue<Object[]> got = new LinkedBlockingQueue<>();
        MessageDispatcher dispatcher = new MessageDispatcher((code, result) ->
                got.add(new Object[]{code, result, Thread.currentThread()}));
        HashMap<String, Object> result = new HashMap<>();
        result.put("platform", "wechat");

        dispatcher.postTaskResult(3, result);
        Object[] first = got.poll(5, TimeUnit.SECONDS);
        assertEquals(3, first[0]);
        assertSame(result, first[1]);
        // The third entry is the delivering thread; it must differ from the main looper's thread,
        // so results are delivered off the main thread.
        assertNotSame(Looper.getMainLooper().getThread(), first[2]);

        TaskHandler handler = new TaskHandler(dispatcher, Looper.getMainLooper());
        // handleMessage is called directly, so message 2 is handled at once on the test thread
        // rather than through the main looper's queue.
        handler.handleMessage(Message.obtain(handler, 2));
        dispatcher.postTaskResult(4, result);
        // After message 2, a result posted to the dispatcher is no longer handed to the listener,
        // at least not within 500 ms.
        assertNull(got.poll(500, TimeUnit.MILLISECONDS));
    }
}
