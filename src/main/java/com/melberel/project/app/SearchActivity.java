/*
 * Runs a news search screen: a grid of recent search words and a paged, pull-to-refresh result
 * list that opens a detail screen on tap. A search starts from the button or a history cell;
 * addHistory stores the word, favlist is cleared, updateDataImpl asks Api.search for page 0, and
 * resetPage re-arms the pager. Results come back through onApiSearchList, which appends to favlist
 * or, on an empty page, marks the end. Further pages are requested through onPageListener, and the
 * isRequesting flag keeps one request in flight. History is kept as one comma-joined string under
 * the "search" preference key.
 */
package com.melberel.project.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.baoyz.widget.PullRefreshLayout;
import com.fenvero.project.demo.R;
import com.melberel.project.api.Api;
import com.melberel.project.api.NewsList;
import com.melberel.project.app.adapter.ContentAdapter;
import com.melberel.project.base.BaseActivity;
import com.melberel.project.utils.SharedPrefUtils;
import com.melberel.project.widget.OnPageListener;
import com.melberel.project.widget.ViewPageTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Page most recently requested; stopLoad uses 0 to tell "no results at all" from "no more
     * pages".
     */
    private int pageNo = 0;

    private ViewPageTracker tracker; // 分页
    private EditText mEditText;
    private TextView searchBtn;
    private GridView mGridView;
    private ListView mListView;
    private LinearLayout historyContainer;
    private String searchword;
    private ArrayList<NewsList.NewsItem> favlist = new ArrayList<>();
    private ContentAdapter contentAdapter = null;

    private PullRefreshLayout pullRefreshLayout = null;

    /**
     * Starts true so the pager cannot ask for pages before the first search has answered;
     * onApiSearchList sets it false and each request sets it true again.
     */
    private boolean isRequesting = true;

    /**
     * Search requests sent and not answered yet. Replies come back in the order of the requests,
     * so a reply that a newer request follows belongs to an old word or page and is dropped.
     */
    private int pendingRequests = 0;

    private ImageView delHistoryImageView;

    /**
     * Backing rows for the history grid, each a map whose "name" key simpleAdapter binds to
     * R.id.name; updateHistory refills this same list so the adapter keeps seeing it.
     */
    private List<Map<String, Object>> listems;
    private SimpleAdapter simpleAdapter;
    private TextView noResultView = null;

    private AdapterView.OnItemClickListener onHistoryItemListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                long id) {
            String word = (String) listems.get(position).get("name");
            // Skips the blank cell that getSearchWords adds to even out the grid.
            if (!TextUtils.isEmpty(word)) {
                addHistory(word);
                mEditText.setText(word);
                // onApiSearchList only appends, so the old results must go before page 0 of the
                // new word is asked for.
                favlist.clear();
                updateDataImpl(0);

                resetPage();

                historyContainer.setVisibility(View.GONE);
            }
        }
    };


    private PullRefreshLayout.OnRefreshListener onRefreshListener = new PullRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            // A refresh always restarts from page 0 with the current edit-text word and an emptied
            // list.
            pageNo = 0;
            favlist.clear();

            resetPage();

            updateDataImpl(pageNo);
        }
    };

    private OnPageListener onPageListener = new OnPageListener() {

        @Override
        public void onPageStart(int pageNo) {
            // Only one page request at a time; the flag is set here and cleared when the search
            // answer is handled.
            if (!isRequesting) {
                updateDataImpl(pageNo);

                isRequesting = true;
            }
        }

        @Override
        public boolean isRequesting() {

            return isRequesting;
        }

        @Override
        public void onScrollY(float mScrollY) {

        }

        @Override
        public void onChildVisible(int mChildHeight) {

        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(SearchActivity.this, DetailsActivity.class);
            // The tapped position indexes the adapter's data list, and the item travels to
            // DetailsActivity as the Serializable extra "newsItem".
            intent.putExtra("newsItem", contentAdapter.getDataList().get(position));
            startActivity(intent);
        }
    };
    private View.OnClickListener onCategoryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_layout);
        mGridView = (GridView) findViewById(R.id.history_gridview);
        searchBtn = (TextView) findViewById(R.id.search_cancle);
        mEditText = (EditText) findViewById(R.id.search_edittext);
        noResultView = (TextView) findViewById(R.id.search_result);
        mEditText.clearFocus();
        delHistoryImageView = (ImageView) findViewById(R.id.del_history);
        delHistoryImageView.setOnClickListener(this);
        searchBtn.setOnClickListener(this);

        listems = new ArrayList<>();
        // One-field mapping: key "name" of each row in listems goes into the R.id.name view of
        // history_item.
        simpleAdapter = new SimpleAdapter(SearchActivity.this, listems, R.layout.history_item, new String[]{"name"}, new int[]{R.id.name});
        mGridView.setNumColumns(2);
        mGridView.setAdapter(simpleAdapter);
        mGridView.setOnItemClickListener(onHistoryItemListener);

        updateHistory();

        historyContainer = (LinearLayout) findViewById(R.id.history_container);

        mListView = (ListView) findViewById(R.id.listview);
        pullRefreshLayout = (PullRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        pullRefreshLayout.setRefreshStyle(2);
        pullRefreshLayout.setOnRefreshListener(onRefreshListener);

        // The tracker is the list's scroll listener and reports paging through onPageListener;
        // resetPage and stopLoad adjust its page and end state.
        tracker = new ViewPageTracker(onPageListener);
        mListView.setOnScrollListener(tracker);
        mListView.setOnItemClickListener(onItemClickListener);

        contentAdapter = new ContentAdapter(this);
        contentAdapter.setDataSource(favlist);
        contentAdapter.setType(1);//只显示图文列表
        contentAdapter.setOnClickCategoryMenuListener(onCategoryClickListener);

        mListView.setAdapter(contentAdapter);
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }

    private void addHistory(String word) {


        // 替换空格
        // Spaces are stripped before saving, so "a b" is stored and matched as "ab"; a word that
        // is all spaces becomes empty and is not saved.
        word = word.replace(" ", "");

        // 保存
        if (!TextUtils.isEmpty(word)) {
            String words = SharedPrefUtils.getString("search",
                    "");
            ArrayList<String> list = convertArrayList(words);
            // A word already in the history is neither added again nor moved to the front; a new
            // word goes first.
            if (!list.contains(word)) {
                list.add(0, word);

                SharedPrefUtils.setString("search",
                        listToStrWithComma(list));
            }
        }

    }

    /**
     * Joins at most the first four words with commas, so older words drop off once a fifth is
     * added; e.g. [d,c,b,a] joins to "d,c,b,a".
     */
    private String listToStrWithComma(ArrayList<String> listData) {
        StringBuilder stringBuilder = new StringBuilder();
        int length = 4;
        if (listData.size() <= 4) {
            length = listData.size();
        }
        for (int i = 0; i < length; i++) {
            String data = listData.get(i);
            stringBuilder.append(data);
            if (i != listData.size() - 1) {
                stringBuilder.append(",");
            }
        }
        return stringBuilder.toString();
    }

    private ArrayList<String> getSearchWords() {

        ArrayList<String> dataList = null;

        String words = SharedPrefUtils.getString("search",
                "");

        dataList = convertArrayList(words);
        // The grid has two columns, so one or three words get a blank fourth-style filler to keep
        // rows full; e.g. 3 stored words give 4 cells.
        if (dataList.size() == 1 || dataList.size() == 3) {
            dataList.add("");
        }

        return dataList;
    }

    /**
     * An empty or missing preference yields an empty list, not a list holding one empty string.
     */
    private ArrayList<String> convertArrayList(String word) {
        ArrayList<String> list = new ArrayList<>();
        if (!TextUtils.isEmpty(word)) {
            String words[] = word.split(",");
            for (int i = 0; i < words.length; i++) {
                list.add(words[i]);
            }
        }

        return list;
    }

    /**
     * Removing the key makes later reads return the "" default, so the grid redraws with no cells.
     */
    private void delHistory() {
        SharedPrefUtils.removeKey("search");
        updateHistory();
    }

    private void updateHistory() {
        ArrayList<String> histry = getSearchWords();

        listems.clear();
        for (int i = 0; i < histry.size(); i++) {
            Map<String, Object> item = new HashMap<String, Object>();
            item.put("name", histry.get(i));
            listems.add(item);
        }

        simpleAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.equals(searchBtn)) {
            String word = mEditText.getText().toString();
            addHistory(word);

            favlist.clear();
            updateDataImpl(0);

            resetPage();

            historyContainer.setVisibility(View.GONE);

        } else if (v.equals(delHistoryImageView)) {
            delHistory();
        }
    }

    /**
     * Reads the edit text on every call, so paging and refresh search for whatever the box holds
     * now, not the word first searched.
     */
    public void updateDataImpl(int pageNo) {
        this.pageNo = pageNo;
        searchword = mEditText.getText().toString();
        pendingRequests++;
        isRequesting = true;
        Api.search(searchword, pageNo, NewsList.class, mApiHandler, "onApiSearchList");
    }

    /**
     * Stops further paging; when even page 0 came back empty, the result list is swapped for the
     * no-result text.
     */
    private void stopLoad() {
        tracker.setPageEnd(true);
        if (pageNo == 0) {
            pullRefreshLayout.setVisibility(View.GONE);
            noResultView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Undoes stopLoad: page counter back to 0, paging allowed again, list shown and no-result text
     * hidden.
     */
    private void resetPage() {
        tracker.setmPage(0);
        tracker.setPageEnd(false);
        pullRefreshLayout.setVisibility(View.VISIBLE);
        noResultView.setVisibility(View.GONE);
    }

    public void onApiSearchList(Message msg) {
        if (--pendingRequests > 0) {
            return;
        }
        // Only arg1 equal to 1 reads msg.obj as a NewsList; any other value leaves the list as is.
        if (msg.arg1 == 1) {
            NewsList fav = (NewsList) msg.obj;
            if (fav.dataList.size() > 0) {
                favlist.addAll(fav.dataList);
                contentAdapter.notifyDataSetChanged();
            } else {
                stopLoad();
            }
        }


        // Runs on every answer, success or not, so the refresh spinner stops and the pager may
        // request again.
        pullRefreshLayout.setRefreshing(false);
        isRequesting = false;
    }
}
