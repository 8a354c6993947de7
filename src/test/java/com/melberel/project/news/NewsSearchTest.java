/*
 * News search from the home tab against the stand-in backend: paged results, the no-result text,
 * a row that opens details, and the history grid (last four words, spaces removed, no repeats,
 * a cell searches again, the delete button clears it).
 */
package com.melberel.project.news;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.fenvero.project.demo.R;
import com.melberel.project.AppTestBase;
import com.melberel.project.api.NewsList;
import com.melberel.project.app.DetailsActivity;
import com.melberel.project.app.MainActivity;
import com.melberel.project.app.SearchActivity;

import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NewsSearchTest extends AppTestBase {

    @Test
    public void searchesPagesAndShowsNoResult() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        // The home tab's search icon only starts SearchActivity; the test then starts it from that
        // intent.
        main.findViewById(R.id.search).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        SearchActivity activity = start(SearchActivity.class, intent);
        ListView list = (ListView) activity.findViewById(R.id.listview);

        search(activity, "扶贫");
        waitRows(list, 10);
        // Once results arrive, the history grid is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.history_container).getVisibility());
        // Results come 10 per page, so 34 matches arrive as pages of 10, 10, 10 and 4.
        for (int rows : new int[]{20, 30, 34}) {
            scrollToEnd(list);
            waitRows(list, rows);
        }
        // Two more scrolls after the last page leave the count at 34, so no further page is
        // appended.
        scrollToEnd(list);
        settle();
        scrollToEnd(list);
        settle();
        assertEquals(34, list.getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.swipeRefreshLayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.search_result).getVisibility());
        for (int i = 0; i < 34; i++) {
            assertTrue(((NewsList.NewsItem) list.getItemAtPosition(i)).title.contains("扶贫"));
        }

        // The search list has no header, so position 12 is the very item whose id the details
        // intent carries.
        list.performItemClick(null, 12, 12);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(((NewsList.NewsItem) list.getItemAtPosition(12)).newsId,
                ((NewsList.NewsItem) details.getSerializableExtra("newsItem")).newsId);

        // A scroll during one search followed by a new word must replace the list, leaving only
        // the new word's single result.
        search(activity, "扶贫");
        waitRows(list, 10);
        scrollToEnd(list);
        search(activity, "会议");
        waitRows(list, 1);
        assertTrue(((NewsList.NewsItem) list.getItemAtPosition(0)).title.contains("会议"));

        // A search with no hits hides the refresh layout and shows search_result; the next search
        // with hits swaps them back.
        search(activity, "没有这个词");
        settle();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.swipeRefreshLayout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.search_result).getVisibility());

        search(activity, "会议");
        waitRows(list, 1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.swipeRefreshLayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.search_result).getVisibility());
    }

    @Test
    public void historyKeepsLastFourWordsSearchesAgainAndClears() throws Exception {
        SearchActivity activity = start(SearchActivity.class, null);
        // Spaces are removed and a repeat keeps its first place. So 扶 贫 repeats 扶贫, 通 知 becomes
        // 通知, and the second 会议 is ignored. Newest first, that gives 合作社, 政策, 通知, 会议, 扶贫, and four
        // are kept.
        for (String word : new String[]{"扶贫", "会议", "扶 贫", "通 知", "政策", "会议", "合作社"}) {
            search(activity, word);
        }
        settle();

        // A new SearchActivity shows the history saved by the previous one.
        activity = start(SearchActivity.class, null);
        GridView grid = (GridView) activity.findViewById(R.id.history_gridview);
        String[] words = {"合作社", "政策", "通知", "会议"};
        assertEquals(4, grid.getCount());
        for (int i = 0; i < 4; i++) {
            assertEquals(words[i], ((Map<?, ?>) grid.getItemAtPosition(i)).get("name"));
        }

        // Tapping cell 1 fills the search box with that word and searches for it.
        grid.performItemClick(null, 1, 1);
        ListView list = (ListView) activity.findViewById(R.id.listview);
        waitRows(list, 10);
        assertEquals("政策", text(activity.getWindow().getDecorView(), R.id.search_edittext));
        assertEquals(View.GONE, activity.findViewById(R.id.history_container).getVisibility());
        for (int i = 0; i < 10; i++) {
            assertTrue(((NewsList.NewsItem) list.getItemAtPosition(i)).title.contains("政策"));
        }

        activity = start(SearchActivity.class, null);
        // Clearing empties the grid at once, and it stays empty on the next start.
        activity.findViewById(R.id.del_history).performClick();
        assertEquals(0, ((GridView) activity.findViewById(R.id.history_gridview)).getCount());
        activity = start(SearchActivity.class, null);
        assertEquals(0, ((GridView) activity.findViewById(R.id.history_gridview)).getCount());
    }

    private static void search(SearchActivity activity, String word) {
        type(activity, R.id.search_edittext, word);
        // Clicking the search_cancle view runs the search for the typed word.
        activity.findViewById(R.id.search_cancle).performClick();
    }

    private void waitRows(final ListView list, final int rows) throws Exception {
        // Only the adapter count is compared, so the wait ends at the exact row count, with no
        // header or footer to subtract.
        waitFor(() -> list.getAdapter().getCount() == rows);
        settle();
    }

}
