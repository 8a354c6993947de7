/*
 * Lists the messages of one box, chosen by the "type" extra (0 inbox, 1 sent, 3 deleted), in a
 * paged list with pull-to-refresh. Every page request names onApiUpdateContact as its reply
 * method. A reply for page 0 replaces the list, and a reply for any later page appends to it.
 * ViewPageTracker asks for further pages through onPageListener, and refresh resets both pageNo
 * and the tracker back to page 0. Tapping a row loads its details and opens
 * MessageDetailsActivity. Deleting a row asks the server to trash or delete it and then reloads.
 */
package com.melberel.project.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.baoyz.widget.PullRefreshLayout;
import com.fenvero.project.demo.R;
import com.melberel.project.api.Api;
import com.melberel.project.api.MessageDetails;
import com.melberel.project.api.MessageList;
import com.melberel.project.api.UploadResult;
import com.melberel.project.app.adapter.MessageAdapter;
import com.melberel.project.base.BaseTitleActivity;
import com.melberel.project.widget.OnPageListener;
import com.melberel.project.widget.ViewPageTracker;

import java.util.ArrayList;

/**
 * Description: 站内信列表,根据收件箱、已发送、已删除分类
 */
public class MessageActivity extends BaseTitleActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any type other than 0, 1 or 3 leaves the title unset but still requests that type.
        type = getIntent().getIntExtra("type", 0);
        if (type == 0) { //收件箱
            setScreenTitle("收件箱");
        } else if (type == 1) {// 发件箱
            setScreenTitle("发件箱");
        } else if (type == 3) {
            setScreenTitle("已删除");
        }
        Api.getMessage(pageNo, type, MessageList.class, mApiHandler, "onApiUpdateContact");
    }

    @Override
    protected View initContentView() {
        View root = getLayoutInflater().inflate(R.layout.activity_listview, null);
        pullRefreshLayout = (PullRefreshLayout) root.findViewById(R.id.swipeRefreshLayout);
        pullRefreshLayout.setRefreshStyle(PullRefreshLayout.STYLE_MATERIAL);
        pullRefreshLayout.setOnRefreshListener(onRefreshListener);
        mListView = (ListView) root.findViewById(R.id.listview);
        tracker = new ViewPageTracker(onPageListener);
        mListView.setOnScrollListener(tracker);
        return root;
    }


    private PullRefreshLayout.OnRefreshListener onRefreshListener = new PullRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            refresh();
        }
    };

    /**
     * The tracker's page-end flag and page counter must be reset together with pageNo. Otherwise,
     * after the last page has been reached, scrolling would never ask for more.
     */
    private void refresh() {
        pageNo = 0;
        tracker.setPageEnd(false);// 该变量决定分页是否已经结束
        tracker.setmPage(0); // 分页页码归零
        isRequesting = true;
        Api.getMessage(pageNo, type, MessageList.class, mApiHandler, "onApiUpdateContact");
    }

    private OnPageListener onPageListener = new OnPageListener() {
        @Override
        public void onScrollY(float listViewY) {

        }

        @Override
        public void onPageStart(int page) { //request data
            // The tracker supplies the page number. pageNo keeps it so the reply handler knows
            // whether to replace or append.
            pageNo = page;
            Api.getMessage(pageNo, type, MessageList.class, mApiHandler, "onApiUpdateContact");
            // Stays true until the reply arrives. The tracker reads it through isRequesting().
            isRequesting = true;
        }

        @Override
        public boolean isRequesting() {
            return isRequesting;
        }

        @Override
        public void onChildVisible(int position) {

        }
    };
    /**
     * Starts as true, which covers the first request sent from onCreate.
     */
    private boolean isRequesting = true;
    private int pageNo = 0;
    private ViewPageTracker tracker;
    private ListView mListView;
    private MessageAdapter messageAdapter;
    private PullRefreshLayout pullRefreshLayout = null;
    private ArrayList<MessageList.Message> dataSource = new ArrayList<>();
    private int type = 0;

    /**
     * Example: a page-0 reply with 10 items clears the list, fills it with those 10 and attaches a
     * new adapter. A later reply with 5 items appends them, giving 15. A later reply with 0 items
     * shows a toast and marks the tracker's paging as ended. The flag reset and the spinner stop
     * run for a failed reply too.
     */
    public void onApiUpdateContact(Message message) {
        if (message.arg1 == 1) {
            MessageList messageList = (MessageList) message.obj;
            if (pageNo == 0) { // if page==0 than refresh
                dataSource.clear();
                dataSource.addAll(messageList.dataList);
                messageAdapter = new MessageAdapter(this);
                messageAdapter.setDataSource(dataSource);
                messageAdapter.setOnMenuClickListener(onMenuClickListener);
                mListView.setAdapter(messageAdapter);
                messageAdapter.notifyDataSetChanged();
            } else {
                if (messageList.dataList.size() < 1) {
                    Toast.makeText(this, "加载完毕", Toast.LENGTH_SHORT).show();
                    tracker.setPageEnd(true);// 分页结束
                } else {
                    dataSource.addAll(messageList.dataList);
                    messageAdapter.notifyDataSetChanged();
                }
            }
            messageAdapter.notifyDataSetChanged();
        }
        isRequesting = false;
        pullRefreshLayout.setRefreshing(false);
    }

    private MessageAdapter.OnMenuClickListener onMenuClickListener = new MessageAdapter.OnMenuClickListener() {
        @Override
        public void onDeleteClick(int position) {
            // The id comes from the clicked row, before the list can be reloaded.
            final int ids = dataSource.get(position).id;
            // In the deleted box the server call is deleteMail; in the other boxes it is
            // trashMail. Both reply to onTrashMail.
            if (type == 3) { //删除已删除中邮件
                Api.deleteMail(ids, UploadResult.class, mApiHandler, "onTrashMail");
            } else {//删除收件箱、发件箱中邮件
                Api.trashMail(ids, UploadResult.class, mApiHandler, "onTrashMail");
            }
        }

        @Override
        public void onItemClick(int position) {
            //设置为已读
            dataSource.get(position).msgStatus = "true";
            Api.getMessageDetails(dataSource.get(position).id, MessageDetails.class, mApiHandler, "onApiMessageDetails");
        }
    };

    public void onApiMessageDetails(Message message) {
        if (1 == message.arg1) {
            MessageDetails messageDetails = (MessageDetails) message.obj;
            Intent intent = new Intent(this, MessageDetailsActivity.class);
            intent.putExtra("msg", messageDetails.message);
            // The request code 1 is not checked on return. onActivityResult refreshes the adapter
            // for any result.
            startActivityForResult(intent, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        messageAdapter.notifyDataSetChanged();
    }

    /**
     * After a successful delete, refresh reloads page 0, so the removed row disappears and paging
     * restarts.
     */
    public void onTrashMail(Message message) {
        if (message.arg1 == 1) {
            UploadResult uploadResult = (UploadResult) message.obj;
            if ("true".equals(uploadResult.status)) {
                Toast.makeText(this, "删除成功", Toast.LENGTH_LONG).show();
                refresh();
            }
        }
    }

}
