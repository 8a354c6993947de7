/*
 * Site mail and contacts through the real screens against the in-process backend: the mail hub,
 * the boxes (paging, refresh, read state, delete), the details screen, writing a mail to another
 * user, and the contact list with its dial icon.
 */
package com.melberel.project.mail;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvero.project.demo.R;
import com.melberel.project.AppTestBase;
import com.melberel.project.api.Api;
import com.melberel.project.api.MessageList;
import com.melberel.project.app.ContactActivity;
import com.melberel.project.app.MailActivity;
import com.melberel.project.app.MainActivity;
import com.melberel.project.app.MessageActivity;
import com.melberel.project.app.MessageDetailsActivity;
import com.melberel.project.app.WriteActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MailTest extends AppTestBase {

    @Test
    public void hubOpensEachBoxOfTheUserAndWriteScreen() throws Exception {
        loginAs("staff1");
        MailActivity hub = start(MailActivity.class, null);
        // The three arrays are indexed together: button i must open a MessageActivity titled
        // titles[i] whose first row is firstMail[i].
        int[] buttons = {R.id.mail_receive, R.id.mail_send, R.id.mail_del};
        String[] titles = {"收件箱", "发件箱", "已删除"};
        String[] firstMail = {"工作安排第12号", "第一驻村工作队周报", "旧通知"};
        for (int i = 0; i < 3; i++) {
            hub.findViewById(buttons[i]).performClick();
            // Under Robolectric the click only records the intent, so the test reads it from the
            // shadow and starts the box itself with that intent and the extras the hub put in it.
            Intent intent = shadowOf(hub).getNextStartedActivity();
            assertEquals(MessageActivity.class.getName(), intent.getComponent().getClassName());
            MessageActivity box = start(MessageActivity.class, intent);
            assertEquals(titles[i], text(box, R.id.main_title_text));
            // Only the inbox is awaited for a full page of 10 rows; the sent and deleted boxes
            // need just one row.
            ListView list = waitForRows(box, i == 0 ? 10 : 1);
            assertEquals(firstMail[i], mail(list, 0).msgTitle);
        }
        hub.getMenu().performClick();
        assertEquals(WriteActivity.class.getName(),
                shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void inboxPagesToTheEndAndRefreshesFromPageZero() throws Exception {
        loginAs("staff1");
        // The type extra picks the box: across this class, 0 is the inbox, 1 the sent box and 3
        // the deleted box.
        MessageActivity box = start(MessageActivity.class, new Intent().putExtra("type", 0));
        ListView list = waitForRows(box, 10);
        assertEquals("工作安排第12号", mail(list, 0).msgTitle);
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.unread_status).getVisibility());
        // The read marker of a read mail is hidden with INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, row(list, 3).findViewById(R.id.unread_status).getVisibility());

        // The inbox holds 12 mails, so scrolling to the end fetches a second page of 12 - 10 = 2
        // rows, the last being mail number 1.
        scrollToEnd(list);
        waitFor(() -> list.getAdapter().getCount() == 12);
        assertEquals("工作安排第1号", mail(list, 11).msgTitle);
        // One more scroll finds nothing and shows the end toast. After that the list stops asking,
        // so a third scroll raises no toast and the count stays 12.
        scrollToEnd(list);
        waitForToast("加载完毕");
        ShadowToast.reset();
        scrollToEnd(list);
        settle();
        assertNull("no request after the last page", ShadowToast.getTextOfLatestToast());
        assertEquals(12, list.getAdapter().getCount());

        // Pull to refresh reloads from the first page, turning 12 rows back into 10, and paging
        // works again afterward, so the end state was reset.
        pull(box.findViewById(R.id.swipeRefreshLayout));
        waitFor(() -> list.getAdapter().getCount() == 10);
        scrollToEnd(list);
        waitFor(() -> list.getAdapter().getCount() == 12);
    }

    @Test
    public void failedRequestsStopTheSpinnerAndLeavePagingFree() throws Exception {
        loginAs("staff1");
        MessageActivity box = start(MessageActivity.class, new Intent().putExtra("type", 0));
        ListView list = waitForRows(box, 10);
        View layout = box.findViewById(R.id.swipeRefreshLayout);
        // Pointing Api.BASE_URL at an unreachable address makes both the page-two request and the
        // refresh fail.
        Api.BASE_URL = deadUrl();
        scrollToEnd(list);
        waitForToast("网络链接错误");
        ShadowToast.reset();
        pull(layout);
        waitForToast("网络链接错误");
        // mRefreshing is SwipeRefreshLayout's private flag, read by reflection to show the spinner
        // was stopped after the failure.
        assertFalse(ReflectionHelpers.<Boolean>getField(layout, "mRefreshing"));

        // With the real URL back, a scroll must still load page two, so a failed load may not
        // leave the list stuck as loading or finished.
        Api.BASE_URL = server.baseUrl();
        scrollToEnd(list);
        waitFor(() -> list.getAdapter().getCount() == 12);
    }

    @Test
    public void tapMarksReadOpensDetailsAndDetailsDeleteTrashes() throws Exception {
        loginAs("staff1");
        // unreadBadge opens a fresh main screen each call, so each value reflects the server state
        // at that moment.
        assertEquals("3", unreadBadge());
        MessageActivity box = start(MessageActivity.class, new Intent().putExtra("type", 0));
        ListView list = waitForRows(box, 10);
        // Tapping the row's project_parent view both marks the mail read, which drops the badge
        // from 3 to 2, and starts the details screen.
        row(list, 0).findViewById(R.id.project_parent).performClick();
        Intent intent = next(box);
        assertEquals(MessageDetailsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("2", unreadBadge());

        MessageDetailsActivity details = start(MessageDetailsActivity.class, intent);
        assertEquals("工作安排第12号", text(details, R.id.message_title));
        assertEquals("请按要求完成第12项工作，按时反馈。", text(details, R.id.message_content));
        assertEquals("发件人:李主任", text(details, R.id.message_send));
        // Deleting from details finishes the screen and moves the mail to the deleted box. The
        // inbox then starts with mail 11, and box 3 starts with mail 12.
        details.findViewById(R.id.message_del).performClick();
        waitFor(details::isFinishing);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals("工作安排第11号", titles(0).get(0));
        assertEquals("工作安排第12号", titles(3).get(0));
    }

    @Test
    public void deleteTrashesInboxAndSentMailAndErasesDeletedMail() throws Exception {
        loginAs("staff1");
        MessageActivity inbox = start(MessageActivity.class, new Intent().putExtra("type", 0));
        ListView list = waitForRows(inbox, 10);
        scrollToEnd(list);
        waitFor(() -> list.getAdapter().getCount() == 12);
        // Deleting row 1 of the 12 loaded rows reloads from the first page. Of the 11 mails left,
        // 10 show: mail 12 first, then mail 10.
        row(list, 1).findViewById(R.id.delete).performClick();
        waitForToast("删除成功");
        waitFor(() -> list.getAdapter().getCount() == 10 && "工作安排第10号".equals(mail(list, 1).msgTitle));
        assertEquals("工作安排第12号", mail(list, 0).msgTitle);

        MessageActivity sent = start(MessageActivity.class, new Intent().putExtra("type", 1));
        ListView sentList = waitForRows(sent, 1);
        // The sent box starts with a single mail, so deleting it empties the list.
        row(sentList, 0).findViewById(R.id.delete).performClick();
        waitFor(() -> sentList.getAdapter().getCount() == 0);

        MessageActivity trash = start(MessageActivity.class, new Intent().putExtra("type", 3));
        // The deleted box now holds its starting old mail plus the two just deleted, three rows in
        // all.
        ListView trashList = waitForRows(trash, 3);
        List<String> deleted = titles(3);
        assertTrue(deleted.contains("工作安排第11号") && deleted.contains("第一驻村工作队周报"));
        // The old mail's row is found by title, because this box's order is not asserted.
        int old = deleted.indexOf("旧通知");
        ShadowToast.reset();
        // Deleting from the deleted box erases the mail: that box drops to 2 rows while the inbox
        // order is unchanged.
        row(trashList, old).findViewById(R.id.delete).performClick();
        waitForToast("删除成功");
        waitFor(() -> trashList.getAdapter().getCount() == 2);
        assertFalse(titles(3).contains("旧通知"));
        assertEquals(Arrays.asList("工作安排第12号", "工作安排第10号"), titles(0).subList(0, 2));
    }

    @Test
    public void replyAndForwardFillTheWriteScreen() throws Exception {
        loginAs("staff1");
        MessageList.Message msg = mailOf(0).get(0);
        MessageDetailsActivity details = start(MessageDetailsActivity.class, new Intent().putExtra("msg", msg));
        // Index 0 is reply, index 1 is forward. Reply fills the receiver with the sender, prefixes
        // the title and leaves the content empty. Forward keeps the title and content and leaves
        // the receiver empty.
        String[] receiver = {"李主任", ""};
        String[] title = {"回复  工作安排第12号", "工作安排第12号"};
        String[] content = {"", "请按要求完成第12项工作，按时反馈。"};
        for (int i = 0; i < 2; i++) {
            details.findViewById(R.id.message_replay).performClick();
            // Each press of the reply button shows a chooser dialog, and picking an item must
            // dismiss it before the write screen starts.
            Dialog dialog = ShadowDialog.getLatestDialog();
            ListView choices = (ListView) dialog.findViewById(R.id.lv_dialog);
            assertEquals(i == 0 ? "回复" : "转发", choices.getAdapter().getItem(i));
            choices.performItemClick(null, i, i);
            assertFalse(dialog.isShowing());
            Intent intent = shadowOf(details).getNextStartedActivity();
            assertEquals(WriteActivity.class.getName(), intent.getComponent().getClassName());
            WriteActivity write = start(WriteActivity.class, intent);
            assertEquals(receiver[i], text(write, R.id.project_edit_objects));
            assertEquals(title[i], text(write, R.id.project_edit_name));
            assertEquals(content[i], text(write, R.id.project_edit_content));
            if (i == 0) { // the reply is sent to the mail's sender
                type(write, R.id.project_edit_content, "收到");
                write.findViewById(R.id.project_edit_button).performClick();
                waitFor(write::isFinishing);
            }
        }
        // Logging in as the original mail's sender shows the reply first in that inbox, sent under
        // staff1's display name.
        loginAs("leader");
        MessageList.Message reply = mailOf(0).get(0);
        assertEquals("回复  工作安排第12号", reply.msgTitle);
        assertEquals("张三", reply.msgSendUser);
    }

    @Test
    public void writeRefusesMissingFieldsAndSendsToTheReceiversInbox() throws Exception {
        loginAs("staff1");
        WriteActivity write = start(WriteActivity.class, null);
        View send = write.findViewById(R.id.project_edit_button);
        // Fields are checked in the order title, receiver, content; each press with a missing
        // field only shows a toast.
        send.performClick();
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
        type(write, R.id.project_edit_name, "村部例会");
        send.performClick();
        assertEquals("请选择收件人", ShadowToast.getTextOfLatestToast());

        // The picker dialog appears asynchronously, so the test waits until it is showing.
        write.findViewById(R.id.project_edit_add).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog picker = ShadowDialog.getLatestDialog();
        // The picker's name column is found by its options1 tag and lists every user the server
        // has.
        ListView names = (ListView) picker.getWindow().getDecorView().findViewWithTag("options1");
        assertEquals(server.users().length(), names.getAdapter().getCount());
        int staff2 = -1;
        // The target's index is found by its text, so the test does not rely on the server's user
        // order.
        for (int i = 0; i < names.getAdapter().getCount(); i++) {
            if ("李四".equals(((TextView) names.getAdapter().getView(i, null, names)).getText().toString())) {
                staff2 = i;
            }
        }
        names.performItemClick(null, staff2, staff2);
        ArrayList<View> ok = new ArrayList<>();
        picker.getWindow().getDecorView().findViewsWithText(ok, "确定", View.FIND_VIEWS_WITH_TEXT);
        // The first view with the text 确定 confirms the pick and fills the receiver field.
        ok.get(0).performClick();
        assertEquals("李四", text(write, R.id.project_edit_objects));

        send.performClick();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        settle();
        // After the refused send, the sent box still holds only its one starting mail.
        assertEquals(1, titles(1).size());
        type(write, R.id.project_edit_content, "周五下午三点开会。");
        send.performClick();
        waitFor(write::isFinishing);
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        // A successful send puts the new mail first in the sender's sent box.
        assertEquals("村部例会", titles(1).get(0));

        loginAs("staff2");
        MessageActivity inbox = start(MessageActivity.class, new Intent().putExtra("type", 0));
        // staff2's inbox had one mail, so two rows mean the new mail arrived; it is first and
        // unread.
        ListView list = waitForRows(inbox, 2);
        MessageList.Message got = mail(list, 0);
        assertEquals("村部例会", got.msgTitle);
        assertEquals("张三", got.msgSendUser);
        assertEquals("周五下午三点开会。", got.msgContent);
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.unread_status).getVisibility());
    }

    @Test
    public void contactsPageRefreshAndDialTheRowsPhone() throws Exception {
        loginAs("staff1");
        ContactActivity contacts = start(ContactActivity.class, null);
        ListView list = waitForRows(contacts, 10);
        scrollToEnd(list);
        // Contacts also page by 10, so 13 contacts give a second page of 3 rows.
        waitFor(() -> list.getAdapter().getCount() == 13);
        scrollToEnd(list);
        waitForToast("加载完毕");
        pull(contacts.findViewById(R.id.swipeRefreshLayout));
        waitFor(() -> list.getAdapter().getCount() == 10);
        scrollToEnd(list);
        waitFor(() -> list.getAdapter().getCount() == 13);
        View layout = contacts.findViewById(R.id.swipeRefreshLayout);
        Api.BASE_URL = deadUrl();
        // A failing refresh must also stop the spinner on the contacts list.
        pull(layout);
        waitForToast("网络链接错误");
        assertFalse(ReflectionHelpers.<Boolean>getField(layout, "mRefreshing"));
        Api.BASE_URL = server.baseUrl();

        // Row 12 is the last contact. Its dial icon must start ACTION_CALL with a tel: URI built
        // from the number shown in that row.
        View row = list.getAdapter().getView(12, null, list);
        String phone = ((TextView) row.findViewById(R.id.contact_cellphone)).getText().toString();
        assertFalse(phone.isEmpty());
        row.findViewById(R.id.contact_dail).performClick();
        Intent call = shadowOf(contacts).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + phone, call.getDataString());
    }

    // ---- helpers ----

    /** Waits until the box or contact list shows at least n rows; lets layouts run meanwhile. */
    private ListView waitForRows(Activity activity, int n) throws Exception {
        ListView list = (ListView) activity.findViewById(R.id.listview);
        // frame() runs inside the wait so posted layout work happens. The adapter may still be
        // null until the first load sets it.
        waitFor(() -> {
            frame();
            return list.getAdapter() != null && list.getAdapter().getCount() >= n;
        });
        return list;
    }

    private static void frame() {
        // Advances the main looper clock by 20 ms, running the tasks that fall due within that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** The first page of one box of the logged-in user, read through a fresh MessageActivity. */
    private List<MessageList.Message> mailOf(int type) throws Exception {
        // Waits only for an adapter, not for a row count, and copies every item the adapter holds
        // at that moment.
        MessageActivity box = start(MessageActivity.class, new Intent().putExtra("type", type));
        ListView list = (ListView) box.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter() != null);
        List<MessageList.Message> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(mail(list, i));
        }
        return out;
    }

    private List<String> titles(int type) throws Exception {
        List<String> out = new ArrayList<>();
        for (MessageList.Message m : mailOf(type)) {
            out.add(m.msgTitle);
        }
        return out;
    }

    /** The unread count shown on the Mine tab of a fresh main screen. */
    private String unreadBadge() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        ((ViewGroup) main.findViewById(R.id.main_bottom_btns)).getChildAt(1).performClick();
        waitFor(() -> main.findViewById(R.id.message_count) != null
                && main.findViewById(R.id.message_count).getVisibility() == View.VISIBLE);
        return text(main, R.id.message_count);
    }

    private static MessageList.Message mail(ListView list, int i) {
        return (MessageList.Message) list.getAdapter().getItem(i);
    }

    private static View row(ListView list, int i) {
        // Builds a fresh row view from the adapter instead of reading a ListView child, so rows
        // outside the visible range can be clicked too.
        return list.getAdapter().getView(i, null, list);
    }
}
