/*
 * Shows one channel's news in a pull-to-refresh ListView and loads further pages as the user
 * scrolls. The host pager calls updateData, which starts the first load 500 ms later through
 * myHandler. Page id 1 first fetches focus news for a list header and then the channel; other
 * pages fetch the channel directly. Responses arrive in onApiUpdateNewsList, which builds or
 * replaces the adapter for page 0 and appends to dataSource for later pages. isRequesting is
 * exposed to ViewPageTracker through onPageListener and stays true while a request is pending.
 */
package com.melberel.project.app.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.baoyz.widget.PullRefreshLayout;
import com.fenvero.project.demo.R;
import com.melberel.project.api.Api;
import com.melberel.project.api.NewsList;
import com.melberel.project.app.DetailsActivity;
import com.melberel.project.app.adapter.ContentAdapter;
import com.melberel.project.base.BaseFragment;
import com.melberel.project.env.GlobalEnv;
import com.melberel.project.utils.DataCache;
import com.melberel.project.widget.ContentListViewHeaderView;
import com.melberel.project.widget.OnPageListener;
import com.melberel.project.widget.ViewPageTracker;

import java.util.ArrayList;

public class ContentFragment extends BaseFragment {
    private PullRefreshLayout pullRefreshLayout;
    private ContentAdapter contentAdapter;
    private ListView mListView;
    /**
     * Indexed by pageId - 1, so only page ids 1 to 5 are valid; any other id throws
     * ArrayIndexOutOfBoundsException on load.
     */
    private static String[] CHANNEL_ID = {"182", "94", "99", "107", "155"};
    /**
     * Page number of the latest request. 0 means a fresh first page, which replaces the list
     * instead of appending to it.
     */
    private int pageNo = 0;
    private int pageId = 1;
    private ViewPageTracker tracker;
    /**
     * Lets updateData start a load only once per fragment instance.
     */
    private boolean isFirst = true;
    /**
     * Null until the first successful response; that response builds the adapter, and later ones
     * take the refresh or append branch.
     */
    private NewsList channel = null;
    private ContentListViewHeaderView headerView = null;
    /**
     * Starts true, so the tracker sees a request in progress before the first load finishes; every
     * response clears it.
     */
    private boolean isRequesting = true;
    private View footerView = null;
    /**
     * Never changed in this class, so the channel request and the page-0 cache in updateDataImpl
     * always apply.
     */
    private int pageType = 0;
    
    public void setPageId(int id) {
        this.pageId = id;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.content_layout, null);
        pullRefreshLayout = (PullRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        pullRefreshLayout.setRefreshStyle(PullRefreshLayout.STYLE_MATERIAL);
        pullRefreshLayout.setOnRefreshListener(onRefreshListener);
        mListView = (ListView) view.findViewById(R.id.listview);
        mListView.setOnItemClickListener(onItemClickListener);
        tracker = new ViewPageTracker(onPageListener);
        mListView.setOnScrollListener(tracker);
        // Inflated once, added as a loading row while a next page is requested, and removed when
        // the response arrives.
        footerView = inflater.inflate(R.layout.footer_view, null);
        return view;
    }


    private PullRefreshLayout.OnRefreshListener onRefreshListener = new PullRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // A pull always reloads page 0, whose response replaces the list and resets the
            // tracker.
            pageNo = 0;
            isRequesting = true;
            updateDataImpl(pageNo);
        }
    };

    private OnPageListener onPageListener = new OnPageListener() {
        @Override
        public void onPageStart(int position) {
            // position is the page number the tracker asks for; the footer stays until
            // onApiUpdateNewsList removes it.
            updateDataImpl(position);
            isRequesting = true;
            mListView.addFooterView(footerView);
            if (contentAdapter != null) {
                contentAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onScrollY(float y) {

        }

        @Override
        public boolean isRequesting() {
            return isRequesting;
        }

        @Override
        public void onChildVisible(int visibleItemCount) {

        }
    };

    /**
     * Called by the host when this page is shown. Page id 1 goes through updateFouseImage, so its
     * header is added before the list loads; myHandler runs either path 500 ms later.
     */
    public void updateData() {
        if (isFirst) {
            if (pageId == 1) {
                myHandler.sendEmptyMessageDelayed(-1, 500);
            } else {
                myHandler.sendEmptyMessageDelayed(pageNo, 500);
            }
            isFirst = false;
        }
    }

    /**
     * A what of -1 selects the focus-image load, and any other value is a page number to load, so
     * -1 can never be used as a page number.
     */
    public Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == -1) {
                updateFouseImage();
            } else {
                updateDataImpl(msg.what);
            }
        }
    };

    /**
     * Sets pageNo before the request so the response handler knows whether to replace the list or
     * append to it.
     */
    private void updateDataImpl(int position) {
        pageNo = position;
        if (pageType == 0) {
            if (position == 0) {
                // Show the cached first page while the fresh one loads
                NewsList cl = DataCache.getCacheChannel(pageId);
                if (cl != null) {
                    Message msg = new Message();
                    // arg1 = 1 is the success flag the API responses also carry, so the cached
                    // list goes through the normal success path; with channel still null it builds
                    // the adapter from the cache.
                    msg.arg1 = 1;
                    msg.obj = cl;
                    onApiUpdateNewsList(msg);
                }
            }
            // Sent even after a cache hit: the fresh page 0 then arrives with channel set and
            // pageNo 0, and replaces the cached rows.
            Api.getChannelList(CHANNEL_ID[pageId - 1], position, NewsList.class, mApiHandler, "onApiUpdateNewsList");
        }
    }


    private void updateFouseImage() {
        Api.getFocusNews(NewsList.class, mApiHandler, "onApiUpdateFouseImage");
    }

    /**
     * Runs whether or not the focus news loaded, so the channel list is still fetched after a
     * failed header request; the header is added only on success.
     */
    public void onApiUpdateFouseImage(Message msg) {
        if (msg.arg1 == 1) {
            NewsList newsList = (NewsList) msg.obj;
            addHeaderView(newsList);
        }
        pageNo = 0;
        Api.getChannelList(CHANNEL_ID[pageId - 1], pageNo, NewsList.class, mApiHandler, "onApiUpdateNewsList");
    }

    /**
     * The one backing list given to every adapter; rows appended for later pages show after
     * notifyDataSetChanged.
     */
    private ArrayList<NewsList.NewsItem> dataSource = new ArrayList<NewsList.NewsItem>();

    public void onApiUpdateNewsList(Message msg) {
        if (msg.arg1 == 1) {
            if (this.channel == null) {
                this.channel = (NewsList) msg.obj;
                // Only page 0 of the channel is cached, the same page updateDataImpl reads from
                // the cache.
                if (pageType == 0 && pageNo == 0) {
                    DataCache.saveChannel(pageId, this.channel);

                }
                dataSource.addAll(this.channel.dataList);
                this.contentAdapter = new ContentAdapter(getContext());
                this.contentAdapter.setDataSource(dataSource);
                this.contentAdapter.setOnClickCategoryMenuListener(onCategoryClickListener);
                this.mListView.setAdapter(contentAdapter);

            } else {

                if (pageNo == 0) {
                    this.channel = (NewsList) msg.obj;
                    if (pageType == 0) {
                        DataCache.saveChannel(pageId, this.channel);
                    }
                    isRequesting = true;
                    // Resets the tracker so that after a refresh paging starts again from page 0
                    // and is no longer marked as ended.
                    tracker.setmPage(0);
                    tracker.setPageEnd(false);

                    this.contentAdapter = new ContentAdapter(getContext());
                    dataSource.clear();
                    dataSource.addAll(this.channel.dataList);
                    this.contentAdapter.setDataSource(dataSource);
                    this.contentAdapter.setOnClickCategoryMenuListener(onCategoryClickListener);
                    this.mListView.setAdapter(contentAdapter);
                } else {
                    NewsList other = (NewsList) msg.obj;
                    // An empty page tells the tracker that the end of the list was reached; the
                    // rows already shown stay.
                    if (other.dataList.size() < 1) {
                        Toast.makeText(getContext(), "加载完毕", Toast.LENGTH_SHORT).show();
                        tracker.setPageEnd(true);
                    } else {
                        dataSource.addAll(other.dataList);
                    }
                }
            }
        } else {
            Toast.makeText(getContext(), "获取数据失败!", Toast.LENGTH_SHORT).show();
        }
        // This cleanup runs after success and failure alike, so the spinner, the footer and
        // isRequesting are reset after every response.
        pullRefreshLayout.setRefreshing(false);
        isRequesting = false;
        mListView.removeFooterView(footerView);
        if (this.contentAdapter != null) {
            this.contentAdapter.notifyDataSetChanged();
        }
    }

    private void addHeaderView(NewsList dataList) {
        headerView = new ContentListViewHeaderView(getActivity(), dataList);
        mListView.addHeaderView(headerView);
    }


    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // ListView positions count header rows, so with the focus header present tapping
            // position 1 opens dataSource[0]. A footer row gives an index past dataSource and is
            // ignored.
            int dataIndex = position;
            if (mListView.getHeaderViewsCount() > 0) {
                dataIndex -= 1;
            }
            if (dataIndex >= dataSource.size()) {
                return;
            }
            Intent intent = new Intent(getActivity(), DetailsActivity.class);
            intent.putExtra("newsItem", dataSource.get(dataIndex));
            startActivity(intent);
        }
    };

    private View.OnClickListener onCategoryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // GlobalEnv.SETTING_CHANGE is shared by all pages; the first fragment that resumes with an
        // adapter redraws its list and clears the flag, so other pages are not redrawn for the
        // same change.
        if (contentAdapter != null && GlobalEnv.SETTING_CHANGE) {
            contentAdapter.notifyDataSetChanged();
            GlobalEnv.SETTING_CHANGE = false;
        }
    }
}
