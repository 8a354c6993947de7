/*
 * Shows the replies to one task, identified by the "asid" extra, in a pull-to-refresh list. The
 * replies are requested on create and again on each pull. onApiUpdateContact, named in each
 * request, fills dataSource and binds a TaskAdapter to it, and on success it also stops the
 * refresh spinner.
 */
package com.melberel.project.app;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.baoyz.widget.PullRefreshLayout;
import com.fenvero.project.demo.R;
import com.melberel.project.api.Api;
import com.melberel.project.api.TaskList;
import com.melberel.project.app.adapter.TaskAdapter;
import com.melberel.project.base.BaseTitleActivity;

import java.util.ArrayList;

public class ReplyActivity extends BaseTitleActivity
{
	public int asid;
	private TaskAdapter taskAdapter;
	private ListView mListView;
	private ArrayList<TaskList.TaskInfo> dataSource = new ArrayList<TaskList.TaskInfo>();
	private PullRefreshLayout pullRefreshLayout = null;
	/**
	 * Stays 0 in this class, so each successful reply replaces the whole list.
	 */
	private int pageNo = 0;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setScreenTitle("任务回复");
		asid = getIntent().getIntExtra("asid", 0);
		Api.getTaskReply(asid, TaskList.class, mApiHandler, "onApiUpdateContact");
	}

	@Override
	protected View initContentView()
	{
		View root = getLayoutInflater().inflate(R.layout.activity_listview, null);
		pullRefreshLayout = (PullRefreshLayout) root.findViewById(R.id.swipeRefreshLayout);
		pullRefreshLayout.setRefreshStyle(PullRefreshLayout.STYLE_MATERIAL);
		pullRefreshLayout.setOnRefreshListener(onRefreshListener);

		mListView = (ListView) root.findViewById(R.id.listview);
		return root;
	}

	private PullRefreshLayout.OnRefreshListener onRefreshListener = new PullRefreshLayout.OnRefreshListener()
	{

		@Override
		public void onRefresh()
		{
			// Fetches the full reply list again; no page number is sent.
			Api.getTaskReply(asid, TaskList.class, mApiHandler, "onApiUpdateContact");
		}
	};

	public void onApiUpdateContact(Message msg)
	{
		if(msg.arg1 == 1)
		{
			TaskList taskList = (TaskList)msg.obj;
			if(pageNo == 0)
			{
				dataSource.clear();
				// Clearing first keeps the list from doubling on every pull.
				dataSource.addAll(taskList.dataList);

				// A new adapter is bound on every refresh, and all of them share the same
				// dataSource list.
				taskAdapter = new TaskAdapter(ReplyActivity.this, 1);
				taskAdapter.setDataSource(dataSource);
				mListView.setAdapter(taskAdapter);
				taskAdapter.notifyDataSetChanged();
			}
			else
			{
				if(taskList.dataList.size() < 1)
				{
					Toast.makeText(ReplyActivity.this, "加载完毕", Toast.LENGTH_SHORT).show();
				}
				else
				{
					dataSource.addAll(taskList.dataList);
					taskAdapter.notifyDataSetChanged();
				}
			}
			pullRefreshLayout.setRefreshing(false);
			taskAdapter.notifyDataSetChanged();
		}
	}
}
