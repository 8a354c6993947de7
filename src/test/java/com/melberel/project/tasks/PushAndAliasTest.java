/*
 * Push: a tapped notification opens the task it names; the push alias is set from the stored user id.
 */
package com.melberel.project.tasks;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.fenvero.project.demo.R;
import com.melberel.project.AppTestBase;
import com.melberel.project.api.TaskList;
import com.melberel.project.app.LoginActivity;
import com.melberel.project.app.MainActivity;
import com.melberel.project.app.TaskDetailsActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sends push broadcasts to the app itself and checks which of them start a screen, then reads the
 * alias the main screen stores.
 */
public class PushAndAliasTest extends AppTestBase {

    @Test
    public void openedNotificationShowsItsTaskOtherActionsOnlyLog() throws Exception {
        LoginActivity login = login("staff1", "123456");
        waitFor(login::isFinishing);
        Application app = RuntimeEnvironment.getApplication();
        // Clears what the login started, so only activities started by the broadcasts are seen
        // below.
        shadowOf(app).clearNextStartedActivities();

        // A received message and a received notification must start nothing.
        app.sendBroadcast(push("cn.jpush.android.intent.MESSAGE_RECEIVED")
                .putExtra("cn.jpush.android.MESSAGE", "hello"));
        app.sendBroadcast(push("cn.jpush.android.intent.NOTIFICATION_RECEIVED")
                .putExtra("cn.jpush.android.NOTIFICATION_ID", 7));
        settle();
        assertNull(shadowOf(app).peekNextStartedActivity());

        // Opening a notification whose extra JSON names asid 1 must start the details screen for
        // task 1.
        app.sendBroadcast(push("cn.jpush.android.intent.NOTIFICATION_OPENED")
                .putExtra("cn.jpush.android.EXTRA", "{\"asid\":\"1\"}"));
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(TaskDetailsActivity.class.getName(), started.getComponent().getClassName());
        // An activity started from a broadcast receiver's context needs FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        TaskList.TaskInfo task = (TaskList.TaskInfo) started.getSerializableExtra("taskinfo");
        assertEquals(1, task.asid);
        assertEquals("上报六月扶贫日志", task.title);
        TaskDetailsActivity details = start(TaskDetailsActivity.class, started);
        assertEquals("发布人:leader", text(details.getWindow().getDecorView(), R.id.task_details_publisher));
    }

    @Test
    public void mainScreenSetsPushAliasFromStoredUserId() throws Exception {
        // With nobody logged in there is no stored user id: a toast reports it and no alias is
        // stored.
        start(MainActivity.class, null);
        settle();
        assertTrue(ShadowToast.showedToast("Alias为空"));
        assertNull(jpush().getString("alias", null));

        LoginActivity login = login("staff2", "123456");
        waitFor(login::isFinishing);
        start(MainActivity.class, null);
        // After staff2 logs in, the alias becomes 4, the user id stored for that login.
        waitFor(() -> "4".equals(jpush().getString("alias", null)));
    }

    private static Intent push(String action) {
        // setPackage keeps the broadcast inside this app.
        return new Intent(action).setPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    private static android.content.SharedPreferences jpush() {
        // The preferences file the test reads the alias from.
        return RuntimeEnvironment.getApplication().getSharedPreferences("jpush", Context.MODE_PRIVATE);
    }
}
