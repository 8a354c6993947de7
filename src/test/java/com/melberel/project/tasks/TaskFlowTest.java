/*
 * Tasks and applications by role through the real screens: the leader (role 2) issues, edits and
 * deletes tasks, reads their replies and answers applications; staff (role 4) read and reply to the
 * tasks they receive and file applications; role 3 chooses its view.
 */
package com.melberel.project.tasks;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.fenvero.project.demo.R;
import com.melberel.project.AppTestBase;
import com.melberel.project.api.TaskList;
import com.melberel.project.app.ReplyActivity;
import com.melberel.project.app.TaskActivity;
import com.melberel.project.app.TaskDetailsActivity;
import com.melberel.project.app.TaskEditActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Roles come from loginAs with leader, staff1, staff2 and manager. The pagemodule extra picks
 * tasks (0) or applications (1), and each role gets its own title for the same module.
 */
public class TaskFlowTest extends AppTestBase {

    @Test
    public void leaderIssuesTaskThatBothReceiversGet() throws Exception {
        loginAs("leader");
        TaskActivity list = list(0);
        assertEquals("任务下达", text(list, R.id.main_title_text));
        // The leader starts with two seeded tasks.
        assertEquals(2, titles(list).size());
        list.getTextMenu().performClick();
        Intent newTask = next(list);
        TaskEditActivity edit = start(TaskEditActivity.class, newTask);
        assertEquals("新建任务", text(edit, R.id.main_title_text));

        // Each refusal is checked with every earlier field filled, in the editor's order: title,
        // content, receivers, reply choice, reply deadline.
        refused(edit, "任务标题不能为空");
        type(edit, R.id.project_edit_name, "核对贫困户名单");
        refused(edit, "内容不能为空");
        type(edit, R.id.project_edit_content, "请本周内核对名单");
        refused(edit, "接收任务人不能为空");
        edit.findViewById(R.id.project_edit_add).performClick();
        // In the people picker, group 1 row 0 is staff1 and group 2 row 0 is staff2. Two picks are
        // joined with a comma.
        pick(1, 0);
        edit.findViewById(R.id.project_edit_add).performClick();
        pick(2, 0);
        assertEquals("staff1,staff2", text(edit, R.id.project_edit_objects));
        refused(edit, "请选择任务是否需要回复");
        edit.findViewById(R.id.project_edit_answer).performClick();
        ((ListView) newDialog(null).findViewById(R.id.lv_dialog)).performItemClick(null, 1, 1);
        assertEquals("需要回复", text(edit, R.id.project_edit_answer));
        refused(edit, "请设定最晚回复时间");
        edit.findViewById(R.id.project_edit_replaytime).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 0 is January, so the field must read 2030-01-15.
        date.updateDate(2030, 0, 15);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "2030-01-15".equals(text(edit, R.id.project_edit_replaytime)));

        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "plan.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("list".getBytes("UTF-8"));
        }
        edit.findViewById(R.id.project_edit_upload_file).performClick();
        shadowOf(edit).receiveResult(next(edit), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        edit.findViewById(R.id.project_edit_button).performClick();
        waitForToast("创建成功");
        assertEquals(1, shadowOf(edit).getResultCode());
        assertTrue(edit.isFinishing());

        // Result 1 makes the leader's list reload, and the new task then appears in it.
        shadowOf(list).receiveResult(newTask, 1, null);
        waitFor(() -> titles(list).contains("核对贫困户名单"));

        TaskActivity received = null;
        // Both receivers see the task on top with its deadline and 未回复. staff1 goes last, so
        // received is staff1's screen for the tap below.
        for (String staff : new String[]{"staff2", "staff1"}) {
            loginAs(staff);
            received = list(0);
            assertEquals("接收任务", text(received, R.id.main_title_text));
            assertEquals("核对贫困户名单", text(row(received, 0), R.id.task_name));
            assertEquals("处理期限:2030-01-15", text(row(received, 0), R.id.task_finishtime));
            assertEquals("未回复", text(row(received, 0), R.id.task_work));
        }
        // a tap shows the task with its uploaded attachment
        row(received, 0).findViewById(R.id.task_parent).performClick();
        Intent shown = next(received);
        // The attachment path in the task info already points at the test server, which shows the
        // upload happened before the save.
        assertTrue(((TaskList.TaskInfo) shown.getSerializableExtra("taskinfo")).mAttachmentPaths[0]
                .startsWith(server.baseUrl() + "/files/"));
        TaskDetailsActivity details = start(TaskDetailsActivity.class, shown);
        assertEquals("任务详情", text(details, R.id.main_title_text));
        assertEquals("发布对象：staff1,staff2", text(details, R.id.task_details_objects));
        assertEquals("请本周内核对名单", text(details, R.id.task_details_description));
        assertEquals("plan.txt", text(details, R.id.task_details_file));
    }

    @Test
    public void leaderEditsDeletesAndReadsReplies() throws Exception {
        loginAs("leader");
        TaskActivity list = list(0);
        // Row 0 for the leader is a seeded task whose editor shows 不需要回复.
        assertEquals("学习扶贫政策文件", text(row(list, 0), R.id.task_name));
        row(list, 0).findViewById(R.id.edit).performClick();
        Intent editIntent = next(list);
        TaskEditActivity edit = start(TaskEditActivity.class, editIntent);
        assertEquals("学习扶贫政策文件", text(edit, R.id.project_edit_name));
        assertEquals("staff1", text(edit, R.id.project_edit_objects));
        assertEquals("不需要回复", text(edit, R.id.project_edit_answer));
        // Only the title changes; the receiver and the reply choice stay as they were loaded.
        type(edit, R.id.project_edit_name, "学习新政策文件");
        edit.findViewById(R.id.project_edit_button).performClick();
        waitForToast("创建成功");
        shadowOf(list).receiveResult(editIntent, 1, null);
        waitFor(() -> titles(list).contains("学习新政策文件"));

        // Row 0 is the edited task. After the delete the count drops by one and its title is gone.
        int before = titles(list).size();
        row(list, 0).findViewById(R.id.delete).performClick();
        waitForToast("删除成功");
        waitFor(() -> titles(list).size() == before - 1);
        assertFalse(titles(list).contains("学习新政策文件"));

        // the task needing a reply: one receiver has replied, the other not yet
        int task = titles(list).indexOf("上报六月扶贫日志");
        // The exec info button on that row opens the reply list for the task.
        row(list, task).findViewById(R.id.task_exec_info).performClick();
        ReplyActivity replies = start(ReplyActivity.class, next(list));
        waitFor(() -> listView(replies).getAdapter() != null);
        assertEquals("任务回复", text(replies, R.id.main_title_text));
        // One row per receiver: staff1 without a reply, and staff2 with a reply and its time.
        assertEquals(2, listView(replies).getAdapter().getCount());
        assertEquals("回复人：staff1", text(row(replies, 0), R.id.task_reply_name));
        assertEquals("未回复", text(row(replies, 0), R.id.task_reply));
        assertEquals("回复人：staff2", text(row(replies, 1), R.id.task_reply_name));
        assertEquals("已回复", text(row(replies, 1), R.id.task_reply));
        assertEquals("回复时间：2017-06-29 10:00", text(row(replies, 1), R.id.task_reply_time));
    }

    @Test
    public void staffReadsRepliesAndChangesReply() throws Exception {
        loginAs("staff1");
        TaskActivity list = list(0);
        // newest first: asid 2 needs no reply, asid 1 does
        assertEquals("未阅读", text(row(list, 0), R.id.task_work));
        // Opening a task that needs no reply marks it read with a toast; finishing the screen
        // returns to the list.
        row(list, 0).findViewById(R.id.task_modify_replay).performClick();
        TaskEditActivity read = start(TaskEditActivity.class, next(list));
        assertEquals("任务回复", text(read, R.id.main_title_text));
        waitForToast("已阅读");
        read.finish();

        assertEquals("未回复", text(row(list, 1), R.id.task_work));
        row(list, 1).findViewById(R.id.task_modify_replay).performClick();
        TaskEditActivity reply = start(TaskEditActivity.class, next(list));
        // The reply editor shows the task's deadline and refuses empty content.
        assertEquals("最晚回复时间:2017-07-05 18:00", text(reply, R.id.task_edit_reply_title));
        refused(reply, "回复内容不能为空");
        type(reply, R.id.project_edit_content, "名单已核对");
        reply.findViewById(R.id.project_edit_button).performClick();
        waitForToast("创建成功");

        // A fresh list shows the new states. Row 0 is read and its button hidden; row 1 is
        // replied, and its button now changes the reply.
        TaskActivity after = list(0);
        assertEquals("已阅读", text(row(after, 0), R.id.task_work));
        assertEquals(View.INVISIBLE, row(after, 0).findViewById(R.id.task_modify_replay).getVisibility());
        assertEquals("已回复", text(row(after, 1), R.id.task_work));
        assertEquals("修改回复", text(row(after, 1), R.id.task_modify_replay));
        row(after, 1).findViewById(R.id.task_modify_replay).performClick();
        TaskEditActivity change = start(TaskEditActivity.class, next(after));
        // The change editor opens with the earlier reply.
        assertEquals("名单已核对", text(change, R.id.project_edit_content));
        type(change, R.id.project_edit_content, "名单已核对两遍");
        change.findViewById(R.id.project_edit_button).performClick();
        waitForToast("创建成功");

        loginAs("leader");
        // The leader's reply list for asid 1 must show the changed text for staff1, so a changed
        // reply replaces the first one.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReplyActivity.class).putExtra("asid", 1);
        ReplyActivity replies = start(ReplyActivity.class, intent);
        waitFor(() -> listView(replies).getAdapter() != null);
        assertEquals("已回复", text(row(replies, 0), R.id.task_reply));
        assertEquals("名单已核对两遍", ((TaskList.TaskInfo) listView(replies).getAdapter().getItem(0)).responseContent);
    }

    @Test
    public void scrollingToTheEndLoadsNextPageUntilEmpty() throws Exception {
        loginAs("staff1");
        TaskActivity list = list(0);
        ListView lv = listView(list);
        // the window lays the list out, and its scroll listener sees the last row
        waitForToast("加载完毕");
        // The end of the list adds no rows: both of staff1's tasks came in the first page.
        assertEquals(2, titles(list).size());

        // a pull starts paging over, so the end is looked for again
        ShadowToast.reset();
        // The old adapter is kept so the wait can tell when the pull has put in a new one.
        ListAdapter before = lv.getAdapter();
        pull(list.findViewById(R.id.swipeRefreshLayout));
        waitFor(() -> lv.getAdapter() != before);
        // Bringing the last row into view again lets the end toast show a second time.
        scrollToEnd(lv);
        waitForToast("加载完毕");
        assertEquals(2, titles(list).size());
    }

    @Test
    public void roleThreeChoosesTheView() throws Exception {
        loginAs("manager");
        // Role 3 with module 1 first gets a dialog: item 0 is the approval list and item 1 the
        // application list.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskActivity.class).putExtra("pagemodule", 1);
        TaskActivity activity = start(TaskActivity.class, intent);
        ListView choices = (ListView) newDialog(null).findViewById(R.id.lv_dialog);
        assertEquals("审批列表", choices.getAdapter().getItem(0));
        assertEquals("申请列表", choices.getAdapter().getItem(1));
        choices.performItemClick(null, 1, 1);
        assertEquals("申请列表", text(activity, R.id.main_title_text));
        // The application view offers the new-item menu, and the manager has no applications, so
        // the list is empty.
        assertEquals("新建+", activity.getTextMenu().getText().toString());
        waitFor(() -> listView(activity).getAdapter() != null);
        assertEquals(0, listView(activity).getAdapter().getCount());
    }

    @Test
    public void staffFilesApplicationLeaderRepliesStaffReadsReply() throws Exception {
        loginAs("staff1");
        TaskActivity list = list(1);
        assertEquals("申请列表", text(list, R.id.main_title_text));
        // Staff's existing row 0 shows no exec button before the new application is filed.
        assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.task_exec_info).getVisibility());
        list.getTextMenu().performClick();
        Intent newApplication = next(list);
        TaskEditActivity edit = start(TaskEditActivity.class, newApplication);
        assertEquals("新建申请", text(edit, R.id.main_title_text));
        refused(edit, "申请标题不能为空");
        type(edit, R.id.project_edit_name, "申请车辆下乡");
        refused(edit, "申请内容不能为空");
        type(edit, R.id.project_edit_content, "下周三入户走访需用车");
        refused(edit, "上级部门/领导不能为空");
        edit.findViewById(R.id.project_edit_add).performClick();
        // Group 0 row 0 of this picker is the leader, which the objects field then shows.
        pick(0, 0);
        assertEquals("leader", text(edit, R.id.project_edit_objects));
        edit.findViewById(R.id.project_edit_button).performClick();
        waitForToast("创建成功");
        shadowOf(list).receiveResult(newApplication, 1, null);
        waitFor(() -> titles(list).contains("申请车辆下乡"));
        // The new row names its approver and still shows 未回复.
        assertEquals("审批领导:leader", text(row(list, 0), R.id.task_publisher));
        assertEquals("未回复", text(row(list, 0), R.id.task_reply));

        loginAs("leader");
        TaskActivity approvals = list(1);
        assertEquals("审批列表", text(approvals, R.id.main_title_text));
        assertEquals("申请车辆下乡", text(row(approvals, 0), R.id.task_name));
        // The leader sees the same application under the approval title, with 处理任务 on its button
        // before answering.
        assertEquals("处理任务", text(row(approvals, 0), R.id.task_exec_info));
        row(approvals, 0).findViewById(R.id.task_exec_info).performClick();
        TaskEditActivity reply = start(TaskEditActivity.class, next(approvals));
        assertEquals("申请回复", text(reply, R.id.main_title_text));
        assertEquals("申请人:staff1", text(reply, R.id.task_edit_reply_people));
        refused(reply, "回复内容不能为空");
        type(reply, R.id.project_edit_content, "同意用车");
        reply.findViewById(R.id.project_edit_button).performClick();
        waitForToast("创建成功");
        // A freshly opened list is read, so the label reflects the reply just sent.
        assertEquals("修改回复", text(row(list(1), 0), R.id.task_exec_info));

        loginAs("staff1");
        TaskActivity mine = list(1);
        // Back as staff1, the application reads 已回复 and its button now opens the reply.
        assertEquals("已回复", text(row(mine, 0), R.id.task_reply));
        assertEquals("查看回复", text(row(mine, 0), R.id.task_exec_info));
        row(mine, 0).findViewById(R.id.task_exec_info).performClick();
        TaskDetailsActivity details = start(TaskDetailsActivity.class, next(mine));
        assertEquals("回复详情", text(details, R.id.main_title_text));
        assertEquals("回复人:leader", text(details, R.id.task_details_title));
        assertEquals("回复主题：申请车辆下乡", text(details, R.id.task_details_objects));
        assertEquals("同意用车", text(details, R.id.task_details_description));
    }

    @Test
    public void applicationKeepsFormCharactersInTitleAndFileName() throws Exception {
        loginAs("staff1");
        TaskActivity list = list(1);
        list.getTextMenu().performClick();
        TaskEditActivity edit = start(TaskEditActivity.class, next(list));
        // Besides &, = and %, the content holds +, which a form-encoded body would read as a space
        // if sent raw.
        type(edit, R.id.project_edit_name, "A&B=C 100%");
        type(edit, R.id.project_edit_content, "1+1");
        edit.findViewById(R.id.project_edit_add).performClick();
        pick(0, 0);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "a&b=1%.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("list".getBytes("UTF-8"));
        }
        attach(edit, file);
        edit.findViewById(R.id.project_edit_button).performClick();
        waitForToast("创建成功");
        // A fresh list is opened to read the saved bean; its first item is the new application.
        TaskList.TaskInfo saved = (TaskList.TaskInfo) listView(list(1)).getAdapter().getItem(0);
        assertEquals("A&B=C 100%", saved.title);
        assertEquals("1+1", saved.content);
        // The attachment keeps the characters in its name, kept apart in mAttachmentNames.
        assertEquals("a&b=1%.txt", saved.mAttachmentNames[0]);
    }

    @Test
    public void staffEditsApplicationKeepingItsLeader() throws Exception {
        // Opening an application for edit loads its leader. Saving it unchanged must succeed
        // without picking again.
        loginAs("staff1");
        TaskActivity list = list(1);
        row(list, 0).findViewById(R.id.edit).performClick();
        TaskEditActivity edit = start(TaskEditActivity.class, next(list));
        assertEquals("leader", text(edit, R.id.project_edit_objects));
        edit.findViewById(R.id.project_edit_button).performClick();
        waitForToast("创建成功");
    }

    @Test
    public void failedUploadClosesTheWaitDialog() throws Exception {
        loginAs("staff1");
        TaskActivity list = list(0);
        // Row 1 is the task that needs a reply.
        row(list, 1).findViewById(R.id.task_modify_replay).performClick();
        TaskEditActivity reply = start(TaskEditActivity.class, next(list));
        type(reply, R.id.project_edit_content, "名单已核对");
        // a file that is gone by the time it is sent: the upload fails before reaching the server
        attach(reply, new File(RuntimeEnvironment.getApplication().getFilesDir(), "gone.txt"));
        // The dialog is caught while shown; it must close on the failure while the editor stays
        // open for another try.
        reply.findViewById(R.id.project_edit_button).performClick();
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        waitFor(() -> !wait.isShowing());
        assertFalse(reply.isFinishing());
    }

    @Test
    public void confirmingAnEmptyPickerPicksNobody() throws Exception {
        // the leader files to the other leaders, and there are none
        loginAs("leader");
        // A leader's application editor opened directly; the picker it opens offers nobody.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskEditActivity.class).putExtra("pageModule", 1);
        TaskEditActivity edit = start(TaskEditActivity.class, intent);
        edit.findViewById(R.id.project_edit_add).performClick();
        pick(0, 0);
        // Confirming with nothing to select leaves the objects field empty instead of failing.
        assertEquals("", text(edit, R.id.project_edit_objects));
    }

    // ---- helpers ----

    /** The task screen for the stored role, once its first page has come back. */
    private TaskActivity list(int module) throws Exception {
        // Opens the task screen for the stored role and returns once its adapter is set.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskActivity.class).putExtra("pagemodule", module);
        TaskActivity activity = start(TaskActivity.class, intent);
        waitFor(() -> listView(activity).getAdapter() != null);
        return activity;
    }

    private static List<String> titles(Activity activity) {
        List<String> out = new ArrayList<>();
        ListView lv = listView(activity);
        // A null adapter yields an empty list instead of failing, so this can be called before the
        // first page arrives.
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
            out.add(((TaskList.TaskInfo) lv.getAdapter().getItem(i)).title);
        }
        return out;
    }

    /** The list screen behind may still toast its own page replies, so any toast since the tap counts. */
    private void refused(TaskEditActivity edit, String message) throws Exception {
        // Reset first so that a toast from before the tap cannot end the wait. The editor must
        // still be open after a refusal.
        ShadowToast.reset();
        edit.findViewById(R.id.project_edit_button).performClick();
        waitFor(() -> ShadowToast.showedToast(message));
        assertFalse(edit.isFinishing());
    }

    /** Picks the file in the edit screen's file slot. */
    private void attach(TaskEditActivity edit, File file) throws Exception {
        edit.findViewById(R.id.project_edit_upload_file).performClick();
        // The result hands back a file URI against the picker intent the slot tap started.
        shadowOf(edit).receiveResult(next(edit), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** Waits for a dialog other than the given one to show. */
    private Dialog newDialog(Dialog before) throws Exception {
        // A null before matches any dialog that is showing. The identity check skips an older
        // dialog ShadowDialog still holds.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Chooses a row in each column of the picker that opens next, then confirms. */
    private void pick(int group, int person) throws Exception {
        // The latest dialog before the tap is recorded, so the wait is for the picker the tap
        // opens and not an older one.
        Dialog before = ShadowDialog.getLatestDialog();
        Dialog picker = newDialog(before);
        View root = picker.getWindow().getDecorView();
        ((ListView) root.findViewWithTag("options1")).performItemClick(null, group, group);
        ((ListView) root.findViewWithTag("options2")).performItemClick(null, person, person);
        // The columns are tagged options1 for the group and options2 for the person; the confirm
        // button is found by its text 确定.
        ArrayList<View> ok = new ArrayList<>();
        root.findViewsWithText(ok, "确定", View.FIND_VIEWS_WITH_TEXT);
        ok.get(0).performClick();
    }
}
