/*
 * The home tab's news channels against the stand-in backend: menus and pager, the focus banner,
 * paging to the end, pull to refresh, failed loads, the channel cache, taps that open details and
 * the text size setting.
 */
package com.melberel.project.news;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvero.project.demo.R;
import com.melberel.project.AppTestBase;
import com.melberel.project.api.Channel;
import com.melberel.project.api.NewsList;
import com.melberel.project.app.DetailsActivity;
import com.melberel.project.app.MainActivity;
import com.melberel.project.app.SettingsActivity;
import com.melberel.project.app.fragments.MainFragment;
import com.melberel.project.utils.SharedPrefUtils;
import com.melberel.project.widget.ContentListViewHeaderView;
import com.youth.banner.Banner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NewsChannelsTest extends AppTestBase {

    @Test
    public void menusSwitchChannelsAndEachLoadsItsFirstPage() throws Exception {
        MainActivity activity = start(MainActivity.class, null);
        // On the first channel, adapter position 0 is the ContentListViewHeaderView banner header,
        // so news rows start at position 1.
        ListView first = list(activity, 0);
        waitLoaded(first, 10);
        View header = first.getAdapter().getView(0, null, first);
        assertTrue(header instanceof ContentListViewHeaderView);
        // The banner's first child is its ViewPager, whose adapter holds the 3 focus slides.
        assertEquals(3, ((ViewPager) ((Banner) header.findViewById(R.id.banner)).getChildAt(0)).getAdapter().getCount());
        assertEquals("扶贫工作简报第23期", title(first, 1));
        assertEquals(menuName(activity, 0), ((NewsList.NewsItem) first.getAdapter().getItem(1)).channel);

        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        // sizes and firstTitles are indexed by channel; entry 0 only keeps the indexes aligned,
        // since the loop starts at 1.
        int[] sizes = {10, 10, 6, 5, 4};
        String[] firstTitles = {"扶贫工作简报第23期", "政策解读：精准扶贫实施意见", "东山村合作社首批农产品上市",
                "关于报送扶贫日志的通知", "东山村：合作社带富一方"};
        for (int i = 1; i < 5; i++) {
            menu(activity, i).performClick();
            assertEquals(i, pager.getCurrentItem());
            for (int m = 0; m < 5; m++) {
                // Exactly one menu text is selected: the one matching the pager's current page.
                assertEquals(m == i, menu(activity, m).findViewById(R.id.top_menu_text).isSelected());
            }
            ListView list = list(activity, i);
            waitLoaded(list, sizes[i]);
            // Only the first channel has the banner header, so the other channels start their rows
            // at position 0.
            assertEquals(0, list.getHeaderViewsCount());
            assertEquals(firstTitles[i], title(list, 0));
            assertEquals(menuName(activity, i), ((NewsList.NewsItem) list.getAdapter().getItem(0)).channel);
        }
        // Moving the pager directly, not through a menu, must still move the menu selection.
        pager.setCurrentItem(0);
        assertTrue(menu(activity, 0).findViewById(R.id.top_menu_text).isSelected());
        assertFalse(menu(activity, 4).findViewById(R.id.top_menu_text).isSelected());
    }

    @Test
    public void pagesToTheEndRefreshesAndReportsAFailedLoad() throws Exception {
        MainActivity activity = start(MainActivity.class, null);
        ListView list = list(activity, 0);
        waitLoaded(list, 10);
        scrollToEnd(list);
        // Clears intents left from earlier so the null check sees only this click.
        shadowOf(activity).clearNextStartedActivities();
        // After the scroll, the last adapter position is the loading row, and tapping it starts
        // nothing.
        list.performItemClick(null, list.getCount() - 1, 0);
        assertNull("the loading row opens nothing", shadowOf(activity).getNextStartedActivity());
        waitLoaded(list, 20);
        // Position 11 is the 11th news row because the header takes position 0. Issues count down
        // from 23, so it is 23 - 10 = 13.
        assertEquals("扶贫工作简报第13期", title(list, 11));
        scrollToEnd(list);
        waitLoaded(list, 23);
        scrollToEnd(list);
        waitForToast("加载完毕");
        ShadowToast.reset();
        scrollToEnd(list);
        settle();
        assertNull(ShadowToast.getTextOfLatestToast());
        // getCount includes headers and footers: 23 rows plus the header give 24, so no loading
        // row is left.
        assertEquals(24, list.getCount());

        // The list's parent is the refresh layout that the pull helper drives.
        pull((View) list(activity, 0).getParent());
        waitLoaded(list, 10);
        scrollToEnd(list);
        waitLoaded(list, 20);

        // With the server stopped, both a pull and a fresh start must report the failed load by
        // toast.
        server.stop();
        pull((View) list(activity, 0).getParent());
        waitFor(() -> ShadowToast.showedToast("获取数据失败!"));

        ShadowToast.reset();
        start(MainActivity.class, null);
        // Idles 600 ms so the new screen's delayed first load, and its failure, actually run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitFor(() -> ShadowToast.showedToast("获取数据失败!"));
    }

    @Test
    public void channelPageIsCachedShownOnNextStartAndCleared() throws Exception {
        MainActivity activity = start(MainActivity.class, null);
        File dir = activity.getCacheDir();
        waitLoaded(list(activity, 0), 10);
        menu(activity, 1).performClick();
        waitLoaded(list(activity, 1), 10);
        // Each loaded channel writes its first page to the cache dir. Channels 0 and 1 map to
        // files 1_channel and 2_channel.
        assertTrue(new File(dir, "1_channel").exists());
        assertTrue(new File(dir, "2_channel").exists());

        server.stop();
        activity = start(MainActivity.class, null);
        menu(activity, 1).performClick();
        settle();
        waitFor(() -> ShadowToast.showedToast("获取数据失败!"));
        // With the server down, the second channel still shows its 10 cached rows along with the
        // failure toast.
        assertEquals(10, list(activity, 1).getCount());
        assertEquals("政策解读：精准扶贫实施意见", title(list(activity, 1), 0));

        // keep.txt shows that clearing the cache removes only the channel files.
        File other = new File(dir, "keep.txt");
        assertTrue(other.createNewFile());
        start(SettingsActivity.class, null).findViewById(R.id.settings_clear_cache).performClick();
        assertFalse(new File(dir, "1_channel").exists());
        assertFalse(new File(dir, "2_channel").exists());
        assertTrue(other.exists());

        // A channel file made by hand survives a normal start. Once the handle_1.0.2 preference is
        // false, the next start removes channel files and leaves other files.
        assertTrue(new File(dir, "3_channel").createNewFile());
        start(MainActivity.class, null);
        assertTrue(new File(dir, "3_channel").exists());
        SharedPrefUtils.setBoolean("handle_1.0.2", false);
        start(MainActivity.class, null);
        assertFalse(new File(dir, "3_channel").exists());
        assertTrue(other.exists());
    }

    @Test
    public void rowAndBannerTapsOpenDetailsAndTextSizeAppliesOnReturn() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ListView list = list(activity, 0);
        waitLoaded(list, 10);

        // Position 2 is the second news row after the header, issue 22.
        list.performItemClick(null, 2, 2);
        Intent row = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), row.getComponent().getClassName());
        assertEquals("扶贫工作简报第22期", ((NewsList.NewsItem) row.getSerializableExtra("newsItem")).title);
        DetailsActivity details = start(DetailsActivity.class, row);
        ArrayList<View> found = new ArrayList<>();
        details.getWindow().getDecorView().findViewsWithText(found, "扶贫工作简报第22期", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());

        found.clear();
        // Banner slides are found by their content description, the slide title; this slide opens
        // details for item 902.
        list.getChildAt(0).findViewsWithText(found, "东山村特色产业喜获丰收", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
        Intent banner = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), banner.getComponent().getClassName());
        assertEquals(902, ((NewsList.NewsItem) banner.getSerializableExtra("newsItem")).newsId);

        assertEquals(17, rowTitleSize(list), 0.01);
        SettingsActivity settings = start(SettingsActivity.class, null);
        settings.findViewById(R.id.settings_textsize).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.textsize_bigbig).performClick();
        // The new text size takes effect only when the main screen resumes, so pause and resume
        // run before the check.
        controller.pause().resume();
        settle();
        // The size goes from 17 by default to 21 after choosing the biggest option.
        assertEquals(21, rowTitleSize(list), 0.01);
    }

    @Test
    public void bannerTakesUpdatedSlidesAndChannelReplyWithoutListParses() throws Exception {
        MainActivity activity = start(MainActivity.class, null);
        // updateData replaces the two starting slides with one, so the banner pager count drops to
        // 1 and the new title is shown.
        ContentListViewHeaderView header = new ContentListViewHeaderView(activity, slides("[{\"id\":1},{\"id\":2}]"));
        header.updateData(slides("[{\"id\":3,\"title\":\"新焦点\"}]"));
        assertEquals(1, ((ViewPager) ((Banner) header.findViewById(R.id.banner)).getChildAt(0)).getAdapter().getCount());
        ArrayList<View> found = new ArrayList<>();
        header.findViewsWithText(found, "新焦点", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());

        // Channel.parser returns false for an error reply and true for a reply with info even when
        // it has no list.
        assertFalse(new Channel().parser("{\"error\":400}"));
        assertTrue(new Channel().parser("{\"info\":{}}"));
    }

    private static NewsList slides(String json) {
        NewsList list = new NewsList();
        list.parser(json);
        return list;
    }

    private static View menu(MainActivity activity, int channel) {
        return ((LinearLayout) activity.findViewById(R.id.main_fragment_sub_menu_container)).getChildAt(channel);
    }

    private static String menuName(MainActivity activity, int channel) {
        return ((TextView) menu(activity, channel).findViewById(R.id.top_menu_text)).getText().toString();
    }

    private static ListView list(MainActivity activity, int channel) {
        // The last MainFragment found is used. Its fragments field holds one fragment per channel,
        // in menu order.
        MainFragment main = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof MainFragment) {
                main = (MainFragment) f;
            }
        }
        return (ListView) main.fragments.get(channel).getView().findViewById(R.id.listview);
    }

    /** Waits (past the tab's 500 ms start delay) until the list holds rows items besides its header. */
    private void waitLoaded(final ListView list, final int rows) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // The footer is subtracted as well, so the loading row never counts toward the target.
        waitFor(() -> list.getAdapter() != null
                && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == rows);
        settle();
    }

    private static String title(ListView list, int position) {
        return ((NewsList.NewsItem) list.getAdapter().getItem(position)).title;
    }

    private static float rowTitleSize(ListView list) {
        TextView title = (TextView) list.getChildAt(1).findViewById(R.id.listview_type_1_title);
        // Dividing the pixel size by density gives a size that compares the same on any screen
        // density.
        return title.getTextSize() / list.getResources().getDisplayMetrics().density;
    }
}
