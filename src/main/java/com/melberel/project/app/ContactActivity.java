/*
 * Shows a paged contact list. The first page loads on creation, pull-to-refresh reloads from page
 * 0, and further pages are requested when the ViewPageTracker reports a new page while scrolling.
 * All three paths call Api.getContact naming onApiUpdateContact, which either replaces the list
 * (page 0), marks the end (an empty page) or appends. pageNo and isRequesting are shared between
 * the request side and that callback.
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
import com.melberel.project.api.ContactList;
import com.melberel.project.app.adapter.ContactAdapter;
import com.melberel.project.base.BaseTitleActivity;
import com.melberel.project.widget.OnPageListener;
import com.melberel.project.widget.ViewPageTracker;

import java.util.ArrayList;

public class ContactActivity extends BaseTitleActivity{
	/**
	 * Single backing list handed to the adapter; it is cleared and refilled for page 0 and
	 * appended to afterwards.
	 */
	private ArrayList<ContactList.Contact> dataSource = new ArrayList<ContactList.Contact>();
	private PullRefreshLayout pullRefreshLayout = null;
	private ListView mListView;
	private ViewPageTracker tracker;
	private ContactAdapter contactAdapter;
	private boolean isRequesting = true;
	private int pageNo = 0;
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setScreenTitle("工作通讯录");
		// pageNo is 0 here, so the reply takes the replace branch.
		Api.getContact(pageNo, ContactList.class, mApiHandler, "onApiUpdateContact");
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
			// Resets this counter and the tracker's, and clears the end flag set after an empty
			// page, so the next reply replaces the list.
			pageNo = 0;
			tracker.setPageEnd(false);
			tracker.setmPage(0);
			isRequesting = true;
			Api.getContact(pageNo, ContactList.class, mApiHandler,
					"onApiUpdateContact");
		}
	};
	

	private OnPageListener onPageListener = new OnPageListener() {
		@Override
		public void onPageStart(int page) {
			// Stores the page so the callback knows whether to replace or append; isRequesting is
			// set only after the call is issued.
			pageNo = page;
			Api.getContact(pageNo, ContactList.class, mApiHandler,
					"onApiUpdateContact");
			isRequesting = true;

		}

		@Override
		public void onChildVisible(int position) {

		}

		@Override
		public void onScrollY(float listViewY) {
		}

		@Override
		public boolean isRequesting() {
			return isRequesting;
		}
	};
	/**
	 * arg1 of 1 marks success; any other value leaves the list as it is, and either way the
	 * request is over and the refresh spinner stops.
	 */
	public void onApiUpdateContact(Message message) {
		if (message.arg1 == 1) {
			ContactList contact = (ContactList) message.obj;
			// Page 0 builds a new adapter every time, so contactAdapter is non-null only after the
			// first page reply; the append branches depend on that.
			if (pageNo == 0) {
				
				
				dataSource.clear();
				dataSource.addAll(contact.dataList);
				contactAdapter = new ContactAdapter(this);
				contactAdapter.setDataSource(dataSource);
				mListView.setAdapter(contactAdapter);
				contactAdapter.notifyDataSetChanged();
				
			} else if (contact.dataList.size() < 1) {
				Toast.makeText(this, "加载完毕", Toast.LENGTH_SHORT).show();
				tracker.setPageEnd(true);
			} else {
				dataSource.addAll(contact.dataList);
				contactAdapter.notifyDataSetChanged();
			}
			contactAdapter.notifyDataSetChanged();
		}
		isRequesting = false;
		pullRefreshLayout.setRefreshing(false);
	}
}
