/*
 * Shows a paged, pull-to-refresh list of projects of one kind, chosen by the "pagetype" extra, and
 * sends edit, delete and open actions to the server. Each request passes Api the mApiHandler and a
 * method name, and the public method with that name later receives the result Message; an arg1 of
 * 1 marks success. onApiUpdateProjects handles every list page: page 0 rebuilds the adapter and
 * later pages append to it. The new-item menu, the edit screen and the details screen are all
 * started with request code 1, and a result code of 1 coming back reloads from the first page.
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
import com.melberel.project.api.ProjectDetails;
import com.melberel.project.api.ProjectList;
import com.melberel.project.api.UploadResult;
import com.melberel.project.app.adapter.ProjectAdapter;
import com.melberel.project.base.BaseTitleActivity;
import com.melberel.project.widget.OnPageListener;
import com.melberel.project.widget.ViewPageTracker;

import java.util.ArrayList;

public class ProjectManageActivity extends BaseTitleActivity
{

	private ListView mListView = null;
	private ProjectAdapter projectAdapter;
	/**
	 * Selects both the screen title and the list kind sent to the server; values outside 0–4 keep
	 * the default title but are still sent to Api.
	 */
	private int pageType = 0;
	/**
	 * Page being fetched; onApiUpdateProjects reads it when the reply arrives to decide between
	 * replacing and appending.
	 */
	private int pageNo = 0;
	private ViewPageTracker tracker;
	private PullRefreshLayout pullRefreshLayout = null;
	private ArrayList<ProjectList.Project> dataSource = new ArrayList<ProjectList.Project>();
	/**
	 * Handed to the scroll tracker through onPageListener; true while a page request is
	 * outstanding.
	 */
	private boolean isRequesting = true;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setMenuText("+新建");

		pageType = getIntent().getIntExtra("pagetype", 0);
		switch(pageType)
		{
			case 0:
				setScreenTitle("项目管理");
				break;
			case 1:
				setScreenTitle("扶贫日志");
				break;
			case 2:
				setScreenTitle("工作计划");
				break;
			case 3:
				setScreenTitle("帮扶管理");
				break;
			case 4:
				setScreenTitle("贫困档案");
				break;
		}
		getTextMenu().setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(ProjectManageActivity.this, ProjectEditActivity.class);
				intent.putExtra("pagetype", pageType);
				startActivityForResult(intent, 1);
			}
		});

		Api.getProjectList(pageType, pageNo, ProjectList.class, mApiHandler, "onApiUpdateProjects");
	}

	@Override
	protected View initContentView()
	{
		View root = getLayoutInflater().inflate(R.layout.activity_listview, null);
		pullRefreshLayout = (PullRefreshLayout) root.findViewById(R.id.swipeRefreshLayout);
		pullRefreshLayout.setRefreshStyle(PullRefreshLayout.STYLE_MATERIAL);
		pullRefreshLayout.setOnRefreshListener(onRefreshListener);
		mListView = (ListView) root.findViewById(R.id.listview);
		// The tracker receives the list's scroll events and reports back through onPageListener,
		// which supplies the in-flight flag and loads the page it asks for.
		tracker = new ViewPageTracker(onPageListener);
		mListView.setOnScrollListener(tracker);
		return root;
	}

	private PullRefreshLayout.OnRefreshListener onRefreshListener = new PullRefreshLayout.OnRefreshListener()
	{

		@Override
		public void onRefresh()
		{
			// Resetting to 0 makes the reply replace the whole list instead of appending to it.
			pageNo = 0;
			tracker.setmPage(0);
			tracker.setPageEnd(false);
			isRequesting = true;
			Api.getProjectList(pageType, pageNo, ProjectList.class, mApiHandler, "onApiUpdateProjects");
		}
	};

	public void onApiUpdateProjects(Message msg)
	{
		if(msg.arg1 == 1)
		{
			ProjectList projectList = (ProjectList)msg.obj;
			// On page 0 the shared dataSource is refilled and a fresh adapter is bound to it, with
			// the menu listener attached before binding.
			if(pageNo == 0)
			{
				dataSource.clear();
				dataSource.addAll(projectList.dataList);

				projectAdapter = new ProjectAdapter(ProjectManageActivity.this, pageType);
				projectAdapter.setOnMenuClickListener(onMenuClickListener);
				projectAdapter.setDataSource(dataSource);
				mListView.setAdapter(projectAdapter);
				projectAdapter.notifyDataSetChanged();
			}
			else
			{
				// An empty later page marks the end, so the tracker is told to stop paging. For
				// example, if pages 0 and 1 return items and page 2 returns none, page 2 ends the
				// list.
				if(projectList.dataList.size() < 1)
				{
					Toast.makeText(ProjectManageActivity.this, "加载完毕", Toast.LENGTH_SHORT).show();
					tracker.setPageEnd(true);
				}
				else
				{
					dataSource.addAll(projectList.dataList);
					projectAdapter.notifyDataSetChanged();
				}
			}
		}
		// Runs on failure too, so a failed request still stops the spinner and lets paging
		// continue.
		isRequesting = false;
		pullRefreshLayout.setRefreshing(false);
	}

	private OnPageListener onPageListener = new OnPageListener()
	{

		@Override
		public void onScrollY(float y)
		{

		}

		@Override
		public boolean isRequesting()
		{
			return isRequesting;
		}

		@Override
		public void onPageStart(int pageNo)
		{
			// The page is stored before the call so the reply is treated as an append.
			ProjectManageActivity.this.pageNo = pageNo;
			Api.getProjectList(pageType, ProjectManageActivity.this.pageNo, ProjectList.class, mApiHandler, "onApiUpdateProjects");
			isRequesting = true;
		}

		@Override
		public void onChildVisible(int p)
		{

		}
	};

	private void refresh()
	{
		pageNo = 0;
		tracker.setmPage(0);
		tracker.setPageEnd(false);
		isRequesting = true;
		Api.getProjectList(pageType, pageNo, ProjectList.class, mApiHandler, "onApiUpdateProjects");
	}

	private ProjectAdapter.OnMenuClickListener onMenuClickListener = new ProjectAdapter.OnMenuClickListener()
	{
		@Override
		public void onEditClick(int position)
		{
			// position indexes dataSource, the same list the adapter shows, and the pid is sent as
			// a string. Details are fetched first, and onApiEditResult then opens the editor.
			Api.getProject(pageType, "" + dataSource.get(position).pid, ProjectDetails.class, mApiHandler, "onApiEditResult");
		}

		@Override
		public void onDeleteClick(int position)
		{
			// The reply goes to onApiDeleteResult, which reloads the list only when the delete
			// succeeded.
			Api.deleteProject(pageType, "" + dataSource.get(position).pid, UploadResult.class, mApiHandler, "onApiDeleteResult");
		}

		@Override
		public void onItemClick(int position)
		{
			Api.getProject(pageType, "" + dataSource.get(position).pid, ProjectDetails.class, mApiHandler, "onApiItemResult");
		}
	};

	public void onApiDeleteResult(Message msg)
	{
		if(msg.arg1 == 1)
		{
			UploadResult result = (UploadResult)msg.obj;
			// Only a reply whose message equals "success" counts, and any other reply does
			// nothing.
			if("success".equals(result.message))
			{
				Toast.makeText(ProjectManageActivity.this, "删除成功", Toast.LENGTH_LONG).show();
				// Reloads from page 0 so the deleted row disappears.
				refresh();
			}
		}
	}

	public void onApiEditResult(Message msg)
	{
		if(msg.arg1 == 1)
		{
			ProjectDetails result = (ProjectDetails)msg.obj;
			if("success".equals(result.message))
			{
				Intent intent = new Intent(ProjectManageActivity.this, ProjectEditActivity.class);
				intent.putExtra("pagetype", pageType);
				// Passes the fetched project so the editor opens filled in, with "from" 1. The
				// new-item menu sends neither extra.
				intent.putExtra("project", result.project);
				intent.putExtra("from", 1);
				startActivityForResult(intent, 1);
			}
		}
	}

	public void onApiItemResult(Message msg)
	{
		if(msg.arg1 == 1)
		{
			ProjectDetails result = (ProjectDetails)msg.obj;
			if("success".equals(result.message))
			{
				Intent intent = new Intent(ProjectManageActivity.this, TaskDetailsActivity.class);
				intent.putExtra("pagetype", pageType);
				intent.putExtra("project", result.project);
				// Same fetch as for editing, but the details screen is opened, with "from" 2.
				intent.putExtra("from", 2);
				startActivityForResult(intent, 1);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Every screen this activity starts uses request code 1, so any of them returning result
		// code 1 reloads the list.
		if(requestCode == 1 && resultCode == 1)
			refresh();
	}
}
