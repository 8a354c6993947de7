/*
 * The main screen's account parts against the stand-in backend: the Mine tab's unread-mail badge
 * and entries, and the update check at start.
 */
package com.melberel.project.account;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.fenvero.project.demo.R;
import com.melberel.project.AppTestBase;
import com.melberel.project.app.ContactActivity;
import com.melberel.project.app.MailActivity;
import com.melberel.project.app.MainActivity;
import com.melberel.project.app.ProjectManageActivity;
import com.melberel.project.app.SettingsActivity;
import com.melberel.project.app.TaskActivity;
import com.melberel.project.env.GlobalEnv;
import com.melberel.project.widget.CommonDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class MineTest extends AppTestBase {

    /**
     * This is the question text of the update dialog. It tells update dialogs apart from other
     * CommonDialogs.
     */
    private static final String UPDATE_QUESTION = "有新的版本发布，是否升级？";

    @Test
    public void badgeShowsTheUnreadCountAndEachEntryOpensItsScreen() throws Exception {
        // Logging in as staff1 first stores the account, so Mine shows the name and the unread
        // badge.
        waitFor(login("staff1", "123456")::isFinishing);
        MainActivity main = start(MainActivity.class, null);
        ((LinearLayout) main.findViewById(R.id.main_bottom_btns)).getChildAt(1).performClick();
        View mine = main.getWindow().getDecorView();
        // The badge view may be missing or hidden until the unread count arrives, so the test
        // waits until it is shown.
        waitFor(() -> mine.findViewById(R.id.message_count) != null && mine.findViewById(R.id.message_count).isShown());
        // The expected count is computed from the seed file for user id 3, the id this test uses
        // for staff1.
        assertEquals(String.valueOf(unreadInSeed(3)), text(mine, R.id.message_count));
        assertEquals("staff1", text(mine, R.id.mine_login_btn));

        // Logged in, the name opens nothing; each entry opens its screen with its page type.
        mine.findViewById(R.id.mine_login_btn).performClick();
        // Once logged in, clicking the name starts no screen.
        assertNull(shadowOf(main).getNextStartedActivity());
        // Each row holds a view id, the screen it must open, the name of the int extra to check
        // (or null for none) and that extra's value.
        Object[][] entries = {
                {R.id.message, MailActivity.class, null, 0},
                {R.id.mine_me_project, ProjectManageActivity.class, "pagetype", 0},
                {R.id.mine_me_fupinrizhi, ProjectManageActivity.class, "pagetype", 1},
                {R.id.mine_me_workplan, ProjectManageActivity.class, "pagetype", 2},
                {R.id.mine_me_bangfuguanli, ProjectManageActivity.class, "pagetype", 3},
                {R.id.mine_me_pinkundangan, ProjectManageActivity.class, "pagetype", 4},
                {R.id.mine_me_task, TaskActivity.class, "pagemodule", 0},
                {R.id.mine_me_shenqingshenpi, TaskActivity.class, "pagemodule", 1},
                {R.id.mine_me_contact, ContactActivity.class, null, 0},
                {R.id.mine_me_setting, SettingsActivity.class, null, 0},
        };
        for (Object[] entry : entries) {
            mine.findViewById((Integer) entry[0]).performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(((Class<?>) entry[1]).getName(), intent.getComponent().getClassName());
            if (entry[2] != null) {
                // The default of -1 makes a missing extra fail, since every expected value here is
                // 0 or more.
                assertEquals(entry[3], intent.getIntExtra((String) entry[2], -1));
            }
        }
    }

    @Test
    public void newerVersionIsOfferedOnceADay() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        // At start, the main screen asks the server for the newest version. With the seed's newer
        // version, exactly one update question is shown.
        waitFor(() -> updateDialogs() == 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        Intent download = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        // OK opens an ACTION_VIEW intent for the server's download page.
        assertEquals(server.baseUrl() + "/pages/download", download.getDataString());

        start(MainActivity.class, null);
        settle();
        // ShadowDialog keeps every dialog shown during the test, so a count still at 1 means the
        // second start on the same day asked nothing.
        assertEquals(1, updateDialogs());
    }

    @Test
    public void sameVersionOffersNothing() throws Exception {
        // When the server's newest version equals the app's own GlobalEnv.VERSION, no update is
        // offered.
        server.setNewestVersion(GlobalEnv.VERSION);
        start(MainActivity.class, null);
        settle();
        assertEquals(0, updateDialogs());
    }

    /** How many update questions have been shown. */
    private static int updateDialogs() {
        int count = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only CommonDialogs whose dialog_content text equals the update question are counted.
            if (dialog instanceof CommonDialog && UPDATE_QUESTION.equals(text(dialog.getWindow().getDecorView(), R.id.dialog_content))) {
                count++;
            }
        }
        return count;
    }

    /** The user's unread inbox letters in the server's seed data. */
    private static int unreadInSeed(int userId) throws Exception {
        // The seed is read from a path relative to the working directory, so the test must run
        // from the project root.
        JSONArray mail = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/backend/seed.json")),
                StandardCharsets.UTF_8)).getJSONArray("mail");
        int count = 0;
        for (int i = 0; i < mail.length(); i++) {
            JSONObject m = mail.getJSONObject(i);
            // Box 0 is the inbox. A letter counts only if it belongs to the user, is in box 0 and
            // has read set to false.
            if (m.getInt("owner") == userId && m.getInt("box") == 0 && !m.getBoolean("read")) {
                count++;
            }
        }
        return count;
    }
}
