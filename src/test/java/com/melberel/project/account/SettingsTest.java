/*
 * The settings screen against the stand-in backend: display choices, clearing the caches, the
 * pages it opens, feedback, and logout (after which the server refuses the old session key).
 */
package com.melberel.project.account;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.fenvero.project.demo.R;
import com.melberel.project.AppTestBase;
import com.melberel.project.app.FeedbackActivity;
import com.melberel.project.app.SettingsActivity;
import com.melberel.project.app.WebViewActivity;
import com.melberel.project.utils.SharedPrefUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTestBase {

    @Test
    public void textSizeAndImageModeAreStoredAndShown() throws Exception {
        SettingsActivity settings = start(SettingsActivity.class, null);
        View root = settings.getWindow().getDecorView();
        // With nothing stored, the screen shows the default text size and image mode.
        assertEquals("中", text(root, R.id.settings_textsize_info));
        assertEquals("较省流量(智能下载)", text(root, R.id.settings_wifi_info));

        choose(root, R.id.settings_textsize, R.id.textsize_big);
        // Picking the big size stores 2 under "textsize" (1 is only the read default here), and
        // the row's info text changes at once.
        assertEquals(2, SharedPrefUtils.getInt("textsize", 1));
        assertEquals("大", text(root, R.id.settings_textsize_info));

        choose(root, R.id.settings_wifi, R.id.wifi_small);
        // Picking the smallest image mode stores 2 under "wifi", and the row's text changes.
        assertEquals(2, SharedPrefUtils.getInt("wifi", 1));
        assertEquals("极省流量(不下载图)", text(root, R.id.settings_wifi_info));
    }

    @Test
    public void clearCacheEmptiesTheImageAndNewsCaches() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File images = new File(context.getCacheDir(), "image_catch");
        assertTrue(images.mkdirs());
        // The image cache gets one 2048-byte file and the news cache a 16-byte file.
        Files.write(new File(images, "picture.0").toPath(), new byte[2048]);
        File news = new File(context.getCacheDir(), "182_channel");
        Files.write(news.toPath(), new byte[16]);

        SettingsActivity settings = start(SettingsActivity.class, null);
        View root = settings.getWindow().getDecorView();
        // 2048 bytes is 2.0 KB. With the news file added, 2064 bytes also rounds to 2.0 KB, so
        // this check does not show whether the news cache is counted.
        assertEquals("2.0KB", text(root, R.id.settings_cache_size));
        root.findViewById(R.id.settings_clear_cache).performClick();
        // After clearing, the shown size is 0B, and the checks below show that both caches' files
        // were deleted.
        assertEquals("0B", text(root, R.id.settings_cache_size));
        assertEquals("清除完毕", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(images, "picture.0").exists());
        assertFalse(news.exists());
    }

    @Test
    public void pagesOpenWithTheirTitles() throws Exception {
        SettingsActivity settings = start(SettingsActivity.class, null);
        View root = settings.getWindow().getDecorView();
        root.findViewById(R.id.settings_feedback).performClick();
        // Feedback opens its screen at once, with no request.
        assertEquals(FeedbackActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        root.findViewById(R.id.settings_copyright).performClick();
        waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null);
        Intent copyright = page(settings, "版权信息");
        assertEquals(server.baseUrl() + "/pages/copyright", copyright.getStringExtra("url"));
        WebViewActivity web = start(WebViewActivity.class, copyright);
        // WebViewActivity shows the title extra in its title bar.
        assertEquals("版权信息", text(web.getWindow().getDecorView(), R.id.main_title_text));

        root.findViewById(R.id.settings_aboutus).performClick();
        // page consumes each started intent, so each row's screen is checked on its own.
        page(settings, "关于我们");
        root.findViewById(R.id.settings_service).performClick();
        page(settings, "服务协议");
        root.findViewById(R.id.settings_offical_website).performClick();
        page(settings, "官方网站");
    }

    @Test
    public void feedbackIsRefusedWhenEmptyAndStoredByTheServer() throws Exception {
        FeedbackActivity feedback = start(FeedbackActivity.class, null);
        feedback.findViewById(R.id.feedback_commit).performClick();
        assertEquals("输入不能为空", ShadowToast.getTextOfLatestToast());
        // settle lets any request arrive; an empty feedback list on the server shows that nothing
        // was sent.
        settle();
        assertEquals(0, server.feedbacks().length());

        type(feedback, R.id.feedback_edittext, "地图页面加载太慢");
        feedback.findViewById(R.id.feedback_commit).performClick();
        waitFor(feedback::isFinishing);
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
        // The server stores the feedback text under "info".
        assertEquals("地图页面加载太慢", server.feedbacks().getJSONObject(0).getString("info"));
    }

    @Test
    public void logoutEndsTheSessionAndClearsTheLogin() throws Exception {
        SettingsActivity loggedOut = start(SettingsActivity.class, null);
        // While logged out, the exit row is hidden but keeps its space (INVISIBLE).
        assertEquals(View.INVISIBLE, loggedOut.findViewById(R.id.settings_exit).getVisibility());

        waitFor(login("leader", "123456")::isFinishing);
        // The session key is kept so that it can be stored again after logout.
        String oldKey = SharedPrefUtils.getString("login_sessionKey", "");
        SettingsActivity settings = start(SettingsActivity.class, null);
        View exit = settings.findViewById(R.id.settings_exit);
        assertEquals(View.VISIBLE, exit.getVisibility());
        exit.performClick();
        waitFor(settings::isFinishing);
        // A successful logout returns result code 1 and clears the session key, the username and
        // the role.
        assertEquals(1, shadowOf(settings).getResultCode());
        assertEquals("", SharedPrefUtils.getString("login_sessionKey", ""));
        assertEquals("", SharedPrefUtils.getString("login_username", ""));
        assertEquals("", SharedPrefUtils.getString("user_role", ""));

        // The server no longer knows the old key: a second logout with it is refused and clears nothing.
        SharedPrefUtils.setString("login_sessionKey", oldKey);
        // The username is stored again so that clearing it would show. It remains "leader", so the
        // refused logout cleared nothing, although the screen still finishes.
        SharedPrefUtils.setString("login_username", "leader");
        SettingsActivity again = start(SettingsActivity.class, null);
        again.findViewById(R.id.settings_exit).performClick();
        waitFor(again::isFinishing);
        assertEquals("leader", SharedPrefUtils.getString("login_username", ""));
    }

    /** Opens a settings row's choice dialog and picks one choice. */
    private static void choose(View root, int row, int choice) {
        root.findViewById(row).performClick();
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
        // Idling the main looper runs the work the choice posted there before its effects are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next screen opened must be WebViewActivity with this title. */
    private static Intent page(SettingsActivity settings, String title) {
        // getNextStartedActivity removes the intent it returns, so the next call sees the next
        // screen started.
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(title, intent.getStringExtra("title"));
        return intent;
    }
}
