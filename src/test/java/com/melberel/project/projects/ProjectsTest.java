/*
 * Project records of the five kinds (项目管理, 扶贫日志, 工作计划, 帮扶管理, 贫困档案) through the real
 * screens: ProjectManageActivity lists, pages, refreshes, deletes and opens them, ProjectEditActivity
 * creates and updates them (with uploads), TaskDetailsActivity shows them as their kind does.
 */
package com.melberel.project.projects;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fenvero.project.demo.R;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.melberel.project.AppTestBase;
import com.melberel.project.api.Api;
import com.melberel.project.api.ProjectDetails;
import com.melberel.project.api.ProjectList;
import com.melberel.project.api.UploadResult;
import com.melberel.project.app.ProjectEditActivity;
import com.melberel.project.app.ProjectManageActivity;
import com.melberel.project.app.TaskDetailsActivity;
import com.melberel.project.widget.WaitDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.Consumer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProjectsTest extends AppTestBase {

    /**
     * View ids of the editor's form fields. FINISH, TARGET and INFO are typed into for most kinds,
     * but fill drives them through pickers for kind 2, where FIELDS also gives them different
     * refusals.
     */
    private static final int NAME = R.id.project_edit_name, CONTENT = R.id.project_edit_content,
            REGION = R.id.project_edit_region, FINISH = R.id.project_edit_finishtime,
            TARGET = R.id.project_edit_bangfutarget, PERSON = R.id.project_edit_bangfuperson, INFO = R.id.project_edit_info;
    /**
     * Expected screen title per kind, checked on both the list and the editor. The index is the
     * same number passed to the screens as the pagetype extra.
     */
    private static final String[] TITLES = {"项目管理", "扶贫日志", "工作计划", "帮扶管理", "贫困档案"};
    /** Per kind, the fields in the order the editor checks them: view, refusal when empty, value. */
    private static final Object[][][] FIELDS = {
            {{NAME, "标题不能为空", "北坡村道路"}, {CONTENT, "内容不能为空", "硬化道路2公里"}, {REGION, "区域不能为空", "黄平县"}},
            {{NAME, "标题不能为空", "走访周家"}, {CONTENT, "内容不能为空", "了解收入"}, {REGION, "区域不能为空", "黄平县"},
                    {TARGET, "帮扶对象不能为空", "周家"}, {PERSON, "帮扶人不能为空", "王五"}},
            {{NAME, "标题不能为空", "七月计划"}, {CONTENT, "内容不能为空", "核对档案"}, {FINISH, "计划类型不能为空", "工作周报"},
                    {TARGET, "完成情况不能为空", "已完成"}, {PERSON, "工作执行人不能为空", "王五"}, {INFO, "截止时间不能为空", "2030-01-15"}},
            {{NAME, "标题不能为空", "种植帮扶"}, {CONTENT, "内容不能为空", "发放种苗"}, {REGION, "区域不能为空", "黄平县"},
                    {TARGET, "帮扶对象不能为空", "吴家"}, {PERSON, "帮扶人不能为空", "赵六"}},
            {{CONTENT, "内容不能为空", "因学致贫"}, {REGION, "区域不能为空", "黄平县"},
                    {TARGET, "联系人不能为空", "周强"}, {PERSON, "联系人电话不能为空", "13900000009"}}
    };
    /** Per kind, the new record's list row: view, text. */
    private static final Object[][] ROWS = {
            {R.id.project_name, "北坡村道路", R.id.project_description, "硬化道路2公里"},
            {R.id.project_name, "走访周家", R.id.project_item1, "扶贫对象:周家", R.id.project_description, "帮扶人:王五"},
            {R.id.project_name, "七月计划", R.id.project_item1, "核对档案", R.id.project_workstatus, "已完成   v"},
            {R.id.project_name, "赵六", R.id.project_description, "种植帮扶"},
            {R.id.project_name, "黄平县", R.id.project_description, "因学致贫"}
    };
    /** Per kind, the details screen after the description was edited: title, then view, text. */
    private static final Object[][] DETAILS = {
            {"项目详情", R.id.task_details_title, "北坡村道路", R.id.task_details_publisher, "黄平县"},
            {"扶贫日志", R.id.task_details_dateline, "帮扶对象:周家", R.id.task_details_deadline, "帮扶人:王五"},
            {"工作计划", R.id.task_details_dateline, "计划类型:工作周报", R.id.task_details_deadline, "完成情况:已完成",
                    R.id.task_details_dateline_2, "截止时间:2030-01-15"},
            {"帮扶管理", R.id.task_details_dateline, "帮扶对象:吴家", R.id.task_details_deadline, "帮扶人:赵六"},
            {"贫困档案", R.id.task_details_title, "贵州省-黔东南苗族侗族自治州", R.id.task_details_publisher, "黄平县"}
    };

    /**
     * Runs one screen sequence per kind: create, list row, edit, details, delete. Each kind ends
     * with its list count back at seeded.
     */
    @Test
    public void eachKindIsCreatedShownEditedAndDeleted() throws Exception {
        loginAs("staff1");
        for (int kind = 0; kind < 5; kind++) {
            // Prefix for every assertion message in the loop, so a failure names the kind.
            String k = "kind " + kind + ": ";
            ProjectManageActivity list = list(kind);
            assertEquals(k, TITLES[kind], text(list, R.id.main_title_text));
            // seeded is the count before the new record. The list must then read seeded + 1 after
            // the create and the edit, and seeded after the delete; with 2 seeded rows the count
            // goes 2, 3, 3, 2.
            int seeded = listView(list).getCount();

            // create: each required field is refused while empty, then the record is saved
            list.getTextMenu().performClick();
            // The same intent object is handed back to receiveResult below, which is how the
            // list's shadow matches the editor's result to the request it started.
            Intent newOne = next(list);
            ProjectEditActivity edit = start(ProjectEditActivity.class, newOne);
            assertEquals(k, TITLES[kind], text(edit, R.id.main_title_text));
            // Each pass taps save with this field still empty and every earlier one filled. The
            // exact refusal therefore only appears if FIELDS lists the fields in the editor's
            // check order.
            for (Object[] field : FIELDS[kind]) {
                edit.findViewById(R.id.project_edit_button).performClick();
                waitForToast((String) field[1]);
                fill(edit, kind, (Integer) field[0], (String) field[2]);
                // Reading the view back proves a picker's choice reached it; for example, the date
                // picker set to 2030-01-15 must show that same string.
                assertEquals(k, field[2], text(edit, (Integer) field[0]));
            }
            // Every field is filled now, so this save must finish the editor with result 1.
            save(edit);
            // Result 1 makes the list reload; the wait ends once the new record is counted.
            shadowOf(list).receiveResult(newOne, 1, null);
            waitFor(() -> listView(list).getCount() == seeded + 1);
            // Row 0 is taken as the new record, so the list must show the newest record first.
            View row = row(list, 0);
            // ROWS holds view id and text pairs, stepped by two: i is the view and i + 1 its
            // expected text.
            for (int i = 0; i < ROWS[kind].length; i += 2) {
                assertEquals(k, ROWS[kind][i + 1], text(row, (Integer) ROWS[kind][i]));
            }

            // edit: the record is fetched and the editor opens filled in; the update keeps the other fields
            row.findViewById(R.id.edit).performClick();
            Intent editIntent = next(list);
            // from 1 opens the editor on an existing record, and the button label checked next
            // follows from it.
            assertEquals(1, editIntent.getIntExtra("from", 0));
            ProjectEditActivity update = start(ProjectEditActivity.class, editIntent);
            assertEquals("更新", text(update, R.id.project_edit_button));
            // Every field shows the value entered at creation, so the record was fetched and
            // loaded into the form.
            for (Object[] field : FIELDS[kind]) {
                assertEquals(k, field[2], text(update, (Integer) field[0]));
            }
            // Only the description changes. The other fields must survive the update, which the
            // details screen checks against DETAILS.
            type(update, CONTENT, "改过的内容");
            save(update);
            shadowOf(list).receiveResult(editIntent, 1, null);
            // The adapter item is checked rather than the row view, so the wait ends only once the
            // reloaded data holds the new description.
            waitFor(() -> "改过的内容".equals(item(list, 0).description));
            // An update must not add a record.
            assertEquals(seeded + 1, listView(list).getCount());

            // a tap shows the record as its kind does
            row(list, 0).findViewById(R.id.project_parent).performClick();
            TaskDetailsActivity details = start(TaskDetailsActivity.class, next(list));
            assertEquals(k, DETAILS[kind][0], text(details, R.id.main_title_text));
            // Same pairing as ROWS: index 0 is the title, then each odd index is a view id and the
            // next index its text.
            for (int i = 1; i < DETAILS[kind].length; i += 2) {
                assertEquals(k, DETAILS[kind][i + 1], text(details, (Integer) DETAILS[kind][i]));
            }
            assertEquals("改过的内容", text(details, R.id.task_details_description));
            // No attachment was picked in this test, so the file line must read 无附件.
            assertEquals("无附件", text(details, R.id.task_details_file));

            // delete removes it and reloads
            int pid = item(list, 0).pid;
            // pid is read before the tap because row 0 holds a different record after the reload.
            // The loop below checks that no remaining row carries it.
            row(list, 0).findViewById(R.id.delete).performClick();
            waitForToast("删除成功");
            waitFor(() -> listView(list).getCount() == seeded);
            for (int i = 0; i < seeded; i++) {
                assertTrue(k, item(list, i).pid != pid);
            }
        }
    }

    /**
     * &, =, space and % are delimiters in a form-encoded body. This checks that they reach the
     * server unchanged, both in typed values and in an attached file's name.
     */
    @Test
    public void formCharactersInTypedTextAndFileNamesAreKept() throws Exception {
        loginAs("staff1");
        // The file goes in the app's files dir, and its name holds the same characters as the
        // typed suffix.
        File doc = new File(write("a&b=1 %.txt", "plan".getBytes("UTF-8")));
        ProjectEditActivity edit = editor(1);
        // The suffix is appended to every kind-1 value. fill ignores the value for REGION and
        // picks from the picker instead, which is why the region is not asserted below.
        for (Object[] field : FIELDS[1]) {
            fill(edit, 1, (Integer) field[0], field[2] + "&A=B 100%");
        }
        edit.findViewById(R.id.project_edit_upload_file).performClick();
        // The file slot starts a picker; the result intent hands back a file URI as a picker
        // would.
        shadowOf(edit).receiveResult(next(edit), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(doc)));
        save(edit);

        // The record is read from the server itself, not from the list. It takes page 0 of kind 1,
        // whose first item is the newest and so the one just saved.
        ProjectList page = (ProjectList) reply(h -> Api.getProjectList(1, 0, ProjectList.class, h, "got"));
        ProjectList.Project saved = fetch(1, page.dataList.get(0).pid);
        assertEquals("走访周家&A=B 100%", saved.title);
        assertEquals("了解收入&A=B 100%", saved.description);
        assertEquals("周家&A=B 100%", saved.bangfuTarget);
        assertEquals("王五&A=B 100%", saved.bangfuPerson);
        // attchPaths keeps the file name apart from its server path, and both are checked.
        assertEquals("a&b=1 %.txt", saved.attchPaths.get(0).name);
        assertArrayEquals("plan".getBytes("UTF-8"), served(saved.attchPaths.get(0).path));
    }

    /**
     * NATIVE graphics mode lets png() produce real PNG bytes through Bitmap.compress, for the
     * picker and the upload to handle.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imagesFileAndVideoAreUploadedThenKeptOnUpdate() throws Exception {
        loginAs("staff1");
        // Registers Images under the media authority used by MediaStore, so the image picker's
        // query is answered from Images.paths.
        Robolectric.setupContentProvider(Images.class, "media");
        byte[] png = png();
        byte[] doc = "plan".getBytes("UTF-8");
        byte[] video = "video-bytes".getBytes("UTF-8");
        // Picking position 0 then position 1 must save b.png then a.png, as asserted below.
        Images.paths = new String[]{write("b.png", png), write("a.png", png)};
        File docFile = new File(write("plan.txt", doc));
        File videoFile = new File(write("clip.mp4", video));

        ProjectManageActivity list = list(0);
        list.getTextMenu().performClick();
        Intent newOne = next(list);
        ProjectEditActivity edit = start(ProjectEditActivity.class, newOne);
        for (Object[] field : FIELDS[0]) {
            fill(edit, 0, (Integer) field[0], (String) field[2]);
        }
        // Slots img1 and img3 are tapped, yet the record below holds exactly two images in pick
        // order.
        pickImage(edit, R.id.project_edit_upload_img1, 0);
        pickImage(edit, R.id.project_edit_upload_img3, 1);
        edit.findViewById(R.id.project_edit_upload_file).performClick();
        shadowOf(edit).receiveResult(next(edit), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(docFile)));
        edit.findViewById(R.id.project_edit_upload_video).performClick();
        Intent chooser = next(edit);
        assertEquals("video/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        shadowOf(edit).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(videoFile)));

        // The save is clicked directly, not through save, so the wait dialog can be caught while
        // uploads run and then found closed once the editor finishes.
        edit.findViewById(R.id.project_edit_button).performClick();
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait instanceof WaitDialog && wait.isShowing());
        finished(edit);
        assertFalse(wait.isShowing());
        shadowOf(list).receiveResult(newOne, 1, null);
        waitFor(() -> "北坡村道路".equals(item(list, 0).title));

        // the record holds the server paths, and the server serves the files at them
        ProjectList.Project saved = fetch(0, item(list, 0).pid);
        // picPaths keeps the pick order and the names. The served bytes prove that each file
        // reached the server at its recorded path.
        assertEquals(2, saved.picPaths.size());
        assertEquals("b.png", saved.picPaths.get(0).name);
        assertEquals("a.png", saved.picPaths.get(1).name);
        assertEquals("plan.txt", saved.attchPaths.get(0).name);
        assertEquals("clip.mp4", saved.mediaPath.name);
        for (ImageItem pic : saved.picPaths) {
            assertArrayEquals(png, served(pic.path));
        }
        assertArrayEquals(doc, served(saved.attchPaths.get(0).path));
        assertArrayEquals(video, served(saved.mediaPath.path));

        // the editor shows the saved images in the first slots; one more is added and only it is uploaded
        row(list, 0).findViewById(R.id.edit).performClick();
        Intent editIntent = next(list);
        ProjectEditActivity update = start(ProjectEditActivity.class, editIntent);
        pickImage(update, R.id.project_edit_upload_img3, 1);
        save(update);
        ProjectList.Project updated = fetch(0, saved.pid);
        // Three is the two kept images plus the new one. Equal paths show the kept images were not
        // uploaded again under new paths.
        assertEquals(3, updated.picPaths.size());
        assertEquals(saved.picPaths.get(0).path, updated.picPaths.get(0).path);
        assertEquals(saved.picPaths.get(1).path, updated.picPaths.get(1).path);
        assertArrayEquals(png, served(updated.picPaths.get(2).path));
        // The attachment and the video were left alone in the editor, and they keep their paths.
        assertEquals(saved.attchPaths.get(0).path, updated.attchPaths.get(0).path);
        assertEquals(saved.mediaPath.path, updated.mediaPath.path);

        // Result 1 reloads the list; settle lets that finish before the row is tapped.
        shadowOf(list).receiveResult(editIntent, 1, null);
        settle();
        row(list, 0).findViewById(R.id.project_parent).performClick();
        TaskDetailsActivity details = start(TaskDetailsActivity.class, next(list));
        // The details screen names the attachment and the video by file name, not by server path.
        assertEquals("plan.txt", text(details, R.id.task_details_file));
        assertEquals("clip.mp4", text(details, R.id.task_details_video));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void failedUploadClosesTheWaitDialogAndKeepsTheEditor() throws Exception {
        loginAs("staff1");
        Robolectric.setupContentProvider(Images.class, "media");
        byte[] png = png();
        Images.paths = new String[]{write("a.png", png)};
        // files lists the picked files in the order their uploads fail; the last entry is the
        // image's own path from Images.paths. plan.txt and clip.mp4 hold PNG bytes because only
        // their presence is tested.
        File[] files = {new File(write("plan.txt", png)), new File(write("clip.mp4", png)), new File(Images.paths[0])};
        ProjectEditActivity edit = editor(0);
        for (Object[] field : FIELDS[0]) {
            fill(edit, 0, (Integer) field[0], (String) field[2]);
        }
        pickImage(edit, R.id.project_edit_upload_img1, 0);
        edit.findViewById(R.id.project_edit_upload_file).performClick();
        shadowOf(edit).receiveResult(next(edit), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(files[0])));
        edit.findViewById(R.id.project_edit_upload_video).performClick();
        shadowOf(edit).receiveResult(next(edit), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(files[1])));

        // the picked files are gone: the attachment, then the video, then the image upload fails
        // (each once the one before it has its file back), and each failure closes the wait dialog
        for (File file : files) {
            // delete returns false for a missing file, so this also proves each file was written.
            assertTrue(file.delete());
        }
        for (File file : files) {
            // Each pass catches the wait dialog while it shows, waits for the failure to close it,
            // and checks the editor stayed open. Rewriting the file then lets the next pass get
            // past that step.
            edit.findViewById(R.id.project_edit_button).performClick();
            Dialog wait = ShadowDialog.getLatestDialog();
            assertTrue(wait.isShowing());
            waitFor(() -> !wait.isShowing());
            assertFalse(edit.isFinishing());
            write(file.getName(), png);
        }
        // With all three files back, the full save must succeed.
        save(edit);
    }

    /**
     * Ten records saved through Api plus the kind-0 records already there make twelve. That gives
     * a first page of 10 and a second page of 2.
     */
    @Test
    public void listPagesToTheEndAndPagesAgainAfterRefresh() throws Exception {
        loginAs("staff1");
        for (int i = 1; i <= 10; i++) {
            // p10 is saved last and is expected at the top of the list.
            String params = "title=p" + i + "&description=d&regionId=522622";
            // Each save must answer success before the next one is sent.
            assertEquals("success", ((UploadResult) reply(h -> Api.saveProject(0, params, UploadResult.class, h, "saved"))).message);
        }
        ProjectManageActivity list = list(0);
        ListView lv = listView(list);
        assertEquals(10, lv.getCount());
        assertEquals("p10", item(list, 0).title);

        // Selecting row 9, the last one loaded, lets the list ask for the next page, which brings
        // the count from 10 to 12. Row 10 is then the first of the earlier records.
        scrollTo(lv, 9);
        waitFor(() -> lv.getCount() == 12);
        assertEquals("西河村安全饮水工程", item(list, 10).title);
        // Row 11 is the last record, so the next page is empty: the list toasts 加载完毕 and the count
        // stays at 12.
        scrollTo(lv, 11);
        waitForToast("加载完毕");
        assertEquals(12, lv.getCount());

        // a delete reloads the first page, and so does a pull; paging starts over after each
        row(list, 0).findViewById(R.id.delete).performClick();
        waitForToast("删除成功");
        // After p10 is deleted the first page reloads with p9 on top and 10 rows, although 11
        // records remain. Paging has started over, so scrolling to row 9 fetches the 11th.
        waitFor(() -> "p9".equals(item(list, 0).title) && listView(list).getCount() == 10);
        scrollTo(listView(list), 9);
        waitFor(() -> listView(list).getCount() == 11);
        scrollTo(listView(list), 0);
        // The pull is made at the top; it reloads page 0 and drops the count back to 10, and
        // paging again reaches 11.
        pull(list.findViewById(R.id.swipeRefreshLayout));
        waitFor(() -> listView(list).getCount() == 10);
        scrollTo(listView(list), 9);
        waitFor(() -> listView(list).getCount() == 11);
    }

    /**
     * Two kind-3 screens load the same records. Once one deletes its row, taps on the other's
     * out-of-date row must do nothing.
     */
    @Test
    public void staleRowIsNeitherDeletedNorOpened() throws Exception {
        loginAs("staff1");
        ProjectManageActivity stale = list(3);
        ProjectManageActivity other = list(3);
        row(other, 0).findViewById(R.id.delete).performClick();
        waitForToast("删除成功");
        // A count of 0 proves kind 3 held one record, so stale still shows it.
        waitFor(() -> listView(other).getCount() == 0);

        // Reset so the toast count below covers only the stale taps.
        ShadowToast.reset();
        row(stale, 0).findViewById(R.id.delete).performClick();
        row(stale, 0).findViewById(R.id.edit).performClick();
        row(stale, 0).findViewById(R.id.project_parent).performClick();
        // settle lets any reply to the three taps arrive. No toast, no started activity and an
        // unchanged count show that all three did nothing.
        settle();
        assertEquals(0, ShadowToast.shownToastCount());
        assertNull(shadowOf(stale).getNextStartedActivity());
        assertEquals(1, listView(stale).getCount());
    }

    // ---- helpers ----

    /** The device's images, as MediaStore lists them to the image picker. */
    public static class Images extends ContentProvider {
        /**
         * Absolute file paths offered as the device's images. The field is static because
         * Robolectric creates the provider instance itself, so tests set it before the picker
         * opens.
         */
        static String[] paths = new String[0];

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Answers every query with the same three columns, whatever the uri, projection,
            // selection or order. _data is the path, _display_name its file name, and date_added
            // is a fixed value minus the row index, so row 0 is the newest.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data", "_display_name", "date_added"});
            for (int i = 0; i < paths.length; i++) {
                cursor.addRow(new Object[]{paths[i], new File(paths[i]).getName(), 1500000000L - i});
            }
            return cursor;
        }

        /**
         * The provider only serves queries: type, insert, delete and update return null or 0.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private ProjectManageActivity list(int kind) throws Exception {
        // The kind reaches the screen as the pagetype extra, and the method returns once the
        // list's adapter is set.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProjectManageActivity.class).putExtra("pagetype", kind);
        ProjectManageActivity activity = start(ProjectManageActivity.class, intent);
        waitFor(() -> listView(activity).getAdapter() != null);
        return activity;
    }

    private ProjectEditActivity editor(int kind) {
        // Opens an editor for a new record of the kind directly, with no list behind it to receive
        // its result.
        return start(ProjectEditActivity.class, new Intent(RuntimeEnvironment.getApplication(), ProjectEditActivity.class).putExtra("pagetype", kind));
    }

    /** Fills one field as a person would: typed, or chosen in its picker. */
    private void fill(ProjectEditActivity edit, int kind, int id, String value) throws Exception {
        // The region picker has three columns tagged options1 to options3. Row 1 is chosen in each
        // whatever value says, and the confirm button is then found by its text 确定.
        if (id == REGION) {
            edit.findViewById(id).performClick();
            Dialog picker = ShadowDialog.getLatestDialog();
            View root = picker.getWindow().getDecorView();
            ((ListView) root.findViewWithTag("options1")).performItemClick(null, 1, 1);
            ((ListView) root.findViewWithTag("options2")).performItemClick(null, 1, 1);
            ((ListView) root.findViewWithTag("options3")).performItemClick(null, 1, 1);
            ArrayList<View> ok = new ArrayList<>();
            root.findViewsWithText(ok, "确定", View.FIND_VIEWS_WITH_TEXT);
            ok.get(0).performClick();
        } else if (kind == 2 && id == INFO) {
            edit.findViewById(id).performClick();
            DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
            String[] ymd = value.split("-");
            date.updateDate(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
            date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else if (kind == 2 && (id == FINISH || id == TARGET)) {
            edit.findViewById(id).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_dialog);
            for (int i = 0; i < choices.getCount(); i++) {
                if (value.equals(choices.getItemAtPosition(i))) {
                    choices.performItemClick(null, i, i);
                }
            }
        } else {
            type(edit, id, value);
        }
        // Runs whatever the click or the typing posted to the main looper before the caller reads
        // the field.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps an image slot and picks the device image at position in the picker. */
    private void pickImage(ProjectEditActivity edit, int slot, int position) throws Exception {
        edit.findViewById(slot).performClick();
        Intent intent = next(edit);
        // The picker is started from the intent the slot tap produced, so its result can be handed
        // back against that same request.
        ImageGridActivity picker = start(ImageGridActivity.class, intent);
        // The picker's image list is found by walking its view tree for the first ListView.
        ListView images = findList(picker.getWindow().getDecorView());
        images.performItemClick(null, position, position);
        // One click both picks the image and closes the picker, so the picker must already be
        // finishing here.
        assertTrue(picker.isFinishing());
        shadowOf(edit).receiveResult(intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /**
     * Depth-first: returns v itself if it is a ListView, otherwise the first one found among its
     * children in order, or null when there is none.
     */
    private static ListView findList(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView found = findList(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Saves and waits for the editor to finish with result 1 (after any uploads). */
    private void save(ProjectEditActivity edit) throws Exception {
        edit.findViewById(R.id.project_edit_button).performClick();
        finished(edit);
    }

    /**
     * Waits for the editor to finish, then expects the 创建成功 toast and result 1; updates expect the
     * same toast.
     */
    private void finished(ProjectEditActivity edit) throws Exception {
        waitFor(edit::isFinishing);
        assertEquals("创建成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf(edit).getResultCode());
    }

    private void scrollTo(ListView lv, int position) {
        // Idling the main looper for 100 ms after setSelection lets the list's posted scroll and
        // paging work run.
        lv.setSelection(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Runs one Api call with a handler of its own and returns the bean of its reply. */
    private Object reply(Consumer<Handler> call) throws Exception {
        // A one-slot array lets the anonymous handler pass the reply out. The wait ends only when
        // msg.obj is non-null.
        final Object[] got = new Object[1];
        call.accept(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                got[0] = msg.obj;
            }
        });
        waitFor(() -> got[0] != null);
        return got[0];
    }

    /** The record as the server now holds it. */
    private ProjectList.Project fetch(int kind, int pid) throws Exception {
        // pid is sent to Api as a string. A reply without success fails the test before project is
        // read.
        ProjectDetails details = (ProjectDetails) reply(h -> Api.getProject(kind, "" + pid, ProjectDetails.class, h, "got"));
        assertEquals("success", details.message);
        return details.project;
    }

    private byte[] served(String path) throws Exception {
        // A path outside the test server's /files/ fails, with the path as the message.
        assertTrue(path, path.startsWith(server.baseUrl() + "/files/"));
        try (InputStream in = new URL(path).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop; the chunks are
            // appended in order.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    private static String write(String name, byte[] data) throws Exception {
        // The file is written under name in the app's files dir, replacing any earlier file with
        // that name. The path string is returned for Images.paths and for new File.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file.getPath();
    }

    private static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank 4 by 4 ARGB_8888 bitmap encoded at quality 100.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static ProjectList.Project item(Activity activity, int position) {
        // Reads the bean behind a position from the adapter, so checks work even for rows that are
        // not laid out.
        return (ProjectList.Project) listView(activity).getAdapter().getItem(position);
    }

}
