/*
 * Binds a list of task records to list rows, using one row layout chosen by a type fixed at
 * construction rather than per item. getView inflates that type's layout once, caches its child
 * views in a SendTask holder stored as the row's tag, and then fills text, visibility and colors
 * from the TaskInfo at the position. Clicks work by writing the row position into each clickable
 * view's tag. The adapter's own onClick sends them by type and view id to an OnTaskClickListener,
 * while edit and delete buttons go through two inner listeners to a
 * ProjectAdapter.OnMenuClickListener; an unset listener just means the callback is skipped.
 */
package com.melberel.project.app.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvero.project.demo.R;
import com.melberel.project.api.TaskList;

import java.util.ArrayList;

public class TaskAdapter extends BaseAdapter implements View.OnClickListener {

	private Activity activity;
	private ArrayList<TaskList.TaskInfo> dataList;
	/**
	 * Chooses both the row layout and the click routing; values 0 to 4 are handled, and 2 and 4
	 * share one layout.
	 */
	private int taskType = 0;
	private OnTaskClickListener taskClickListener;
	public TaskAdapter(Activity activity,int type) {
		dataList = new ArrayList<TaskList.TaskInfo>();
		this.activity = activity;
		this.taskType = type;
	}
	
	/**
	 * Replaces the list reference and does not call notifyDataSetChanged, so the caller must
	 * notify; passing null would make getCount throw on size().
	 */
	public void setDataSource(ArrayList<TaskList.TaskInfo> data) {
		dataList = data;
	}
	
	public void setTaskClickListener(OnTaskClickListener listener){
		this.taskClickListener = listener;
	}
	/**
	 * Receives edit and delete presses from rows of types 0, 2 and 4 through the two inner
	 * listeners at the end of the class.
	 */
	private ProjectAdapter.OnMenuClickListener onMenuClickListener = null;
	public void setOnMenuClickListener(ProjectAdapter.OnMenuClickListener listener) {
		this.onMenuClickListener = listener;
	}
	@Override
	public int getCount() {
		return this.dataList.size();
	}

	@Override
	public Object getItem(int i) {
		return this.dataList.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The id is just the position, so ids change whenever the list is reordered or replaced.
		return i;
	}
	
	/**
	 * Every row reports the same type, so a recycled convertView always carries the holder built
	 * for this adapter's layout.
	 */
	public int getItemViewType(int position){
		return taskType;
	}
	
	/**
	 * ListView requires each returned type to be below this count, so the constructor type must
	 * lie in 0 to 4.
	 */
	public int getViewTypeCount(){
		return 5;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		View ret = null;
		int type = getItemViewType(position);
		
		 // Recycled views already hold their SendTask in the tag, so only new rows pay for
		 // inflation and findViewById.
		 if(convertView!=null)
			 ret = convertView;
		 else{
			if(type == 0){//发布信
				ret = LayoutInflater.from(activity).inflate(R.layout.task_item,null);
				SendTask holder = new SendTask();
				holder.mTitle = (TextView)ret.findViewById(R.id.task_name);
				holder.mDateline = (TextView)ret.findViewById(R.id.task_finishtime);
				holder.mAnswer = (TextView)ret.findViewById(R.id.task_reply);
				holder.mFromUser = (TextView)ret.findViewById(R.id.task_publisher);
				holder.mInfo = (TextView)ret.findViewById(R.id.task_exec_info);
				// This tag is only correct for the first position; binding below rewrites it
				// because the view may be reused for another row.
				holder.mInfo.setTag(position);
				holder.mInfo.setOnClickListener(this);
				holder.mEditView = (Button)ret.findViewById(R.id.edit);
				holder.mDeleteView = (Button)ret.findViewById(R.id.delete);
				holder.swipeMenuLayout = (RelativeLayout)ret.findViewById(R.id.project_parent);
				holder.mItembg = (LinearLayout)ret.findViewById(R.id.task_item_bg);
				ret.setTag(holder);
			}else if(type == 1){ //回复信
				ret = LayoutInflater.from(activity).inflate(R.layout.task_replay_item,null);
				SendTask holder = new SendTask();
				holder.mTitle = (TextView)ret.findViewById(R.id.task_reply_name);
				holder.mDateline = (TextView)ret.findViewById(R.id.task_reply_time);
				holder.mAnswer = (TextView)ret.findViewById(R.id.task_reply);
				// Only this layout fills mAnchor, while mFromUser and mInfo stay null, so the type
				// 1 binding never touches them.
				holder.mAnchor = (ImageView)ret.findViewById(R.id.task_replay_cursor);
				holder.mEditView = (Button)ret.findViewById(R.id.edit);
				holder.mDeleteView = (Button)ret.findViewById(R.id.delete);
				ret.setTag(holder);
			}else if(type == 2 || type == 4){//审批请求
				ret = LayoutInflater.from(activity).inflate(R.layout.application_item,null);
				SendTask holder = new SendTask();
				holder.mTitle = (TextView)ret.findViewById(R.id.task_name);
				holder.mDateline = (TextView)ret.findViewById(R.id.task_finishtime);
				holder.mAnswer = (TextView)ret.findViewById(R.id.task_reply);
				holder.mFromUser = (TextView)ret.findViewById(R.id.task_publisher);
				holder.mInfo = (TextView)ret.findViewById(R.id.task_exec_info);
				holder.mInfo.setTag(position);
				holder.mInfo.setOnClickListener(this);
				holder.mEditView = (Button)ret.findViewById(R.id.edit);
				holder.mDeleteView = (Button)ret.findViewById(R.id.delete);
				holder.mItembg = (LinearLayout)ret.findViewById(R.id.application_parent);
				ret.setTag(holder);
			}else if(type == 3){//安排信
				ret = LayoutInflater.from(activity).inflate(R.layout.task_receive_item,null);
				SendTask holder = new SendTask();
				holder.mTitle = (TextView)ret.findViewById(R.id.task_name);
				holder.mDateline = (TextView)ret.findViewById(R.id.task_finishtime);
				holder.mAnswer = (TextView)ret.findViewById(R.id.task_work);
				holder.mFromUser = (TextView)ret.findViewById(R.id.task_publisher);
				holder.mInfo = (TextView)ret.findViewById(R.id.task_modify_replay);
				// Only type 3 fills mHandleTime, and it has no edit or delete buttons, so its
				// binding attaches no menu listeners.
				holder.mHandleTime = (TextView)ret.findViewById(R.id.task_modifytime);
				holder.mInfo.setTag(position);
				holder.mInfo.setOnClickListener(this);
				holder.mItembg = (LinearLayout)ret.findViewById(R.id.task_parent);
				ret.setTag(holder);
			}
		 }
		
		 // Guards the cast, since the holder is the only tag this adapter places on a row.
		 if(ret.getTag() instanceof SendTask){
			 SendTask sendTask = (SendTask)ret.getTag();
			 TaskList.TaskInfo taskInfo = dataList.get(position);
			  if(type == 0){//发布信
				  sendTask.mTitle.setText(taskInfo.title);
				  sendTask.mDateline.setText(taskInfo.dateline);
				  sendTask.mFromUser.setText("发布人:"+taskInfo.fromUser_username);
				  // Any answerType other than 0 shows the second label.
				  sendTask.mAnswer.setText(taskInfo.answerType==0?"不需要":"需要");
				  sendTask.mInfo.setTag(position);
				  sendTask.mEditView.setTag(position);
				  sendTask.mEditView.setOnClickListener(onEditClickListener);
				  sendTask.mDeleteView.setTag(position);
				  sendTask.mDeleteView.setOnClickListener(onDeleteClickListener);
				  sendTask.mItembg.setTag(position);
				  sendTask.mItembg.setOnClickListener(this);
			  }else if(type == 1){//发布回复信
				  sendTask.mTitle.setText("回复人："+taskInfo.toUser_username);
				  // A responseState of 0 hides the anchor and shows a dash for the time; otherwise
				  // answerType 1 shows the anchor and responseDateline. For example, responseState
				  // 2 with answerType 1 takes the else branch, then the inner if, and shows the
				  // anchor.
				  if(taskInfo.responseState == 0){
					  sendTask.mAnchor.setVisibility(View.INVISIBLE);
					  sendTask.mAnswer.setTextColor(Color.parseColor("#16910A"));
					  if(taskInfo.answerType == 1){
						  sendTask.mAnswer.setText("未回复"); sendTask.mDateline.setText("回复时间：-");
					  }else{
						  sendTask.mAnswer.setText("未阅读"); sendTask.mDateline.setText("阅读时间：-");
					  }
				  }else{
					  sendTask.mAnswer.setTextColor(Color.parseColor("#2189D5"));
					  if(taskInfo.answerType == 1){
						  sendTask.mAnswer.setText("已回复");
						  sendTask.mDateline.setText("回复时间："+taskInfo.responseDateline);
						  sendTask.mAnchor.setVisibility(View.VISIBLE);
					  }else{
						  sendTask.mAnswer.setText("已阅读"); 
						  sendTask.mAnchor.setVisibility(View.INVISIBLE);
						  sendTask.mDateline.setText("阅读时间："+taskInfo.responseDateline);
					  }
				  }
			  }else if(type == 2 || type == 4){//审批请求发布
				  sendTask.mTitle.setText(taskInfo.applicationTitle);
				  sendTask.mDateline.setText("处理期限:"+taskInfo.applicationTime);
				  // Type 4 shows receiverUser and type 2 shows applicationUser under different
				  // labels.
				  if (type == 4) {
					  sendTask.mFromUser.setText("审批领导:"+taskInfo.receiverUser);
				  } else {
					  sendTask.mFromUser.setText("发布人:"+taskInfo.applicationUser);
				  }
				  sendTask.mAnswer.setText(taskInfo.applicationStatus?"已回复":"未回复");
				  // In type 4, mInfo is visible only once applicationStatus is true. Type 2 always
				  // shows it, with text chosen by that status.
				  if (type == 4) {
					  if (taskInfo.applicationStatus) {
						  sendTask.mInfo.setVisibility(View.VISIBLE);
						  sendTask.mInfo.setText("查看回复");
					  }else{
						  sendTask.mInfo.setVisibility(View.INVISIBLE);
					  }
				  } else {
					  sendTask.mInfo.setVisibility(View.VISIBLE);
					  sendTask.mInfo.setText(taskInfo.applicationStatus?"修改回复":"处理任务");
				  }
				  if(taskInfo.applicationStatus){
					  sendTask.mAnswer.setTextColor(Color.parseColor("#16910A"));
				  }else{
					  sendTask.mAnswer.setTextColor(Color.parseColor("#2189D5"));
				  }
				  sendTask.mEditView.setTag(position);
				  sendTask.mEditView.setOnClickListener(onEditClickListener);
				  sendTask.mDeleteView.setTag(position);
				  sendTask.mDeleteView.setOnClickListener(onDeleteClickListener);
				  sendTask.mItembg.setTag(position);
				  sendTask.mItembg.setOnClickListener(this);
				  sendTask.mInfo.setTag(position);
				  sendTask.mInfo.setOnClickListener(this);
			  }else if(type == 3){//任务处理信
				  sendTask.mTitle.setText(taskInfo.assignTitle);
				  // The deadline is shown only when answerType is not 0; otherwise a fixed
				  // placeholder appears. The handle time likewise needs a non-zero responseState.
				  sendTask.mDateline.setText("处理期限:"+(taskInfo.answerType==0?"无":taskInfo.deadline));
				  sendTask.mFromUser.setText("发布人:"+taskInfo.fromUser_username);
				  sendTask.mHandleTime.setText("处理时间:"+(taskInfo.responseState==0?"无":taskInfo.responseDateline));
				  // With answerType 1, mInfo stays visible in both states. Otherwise it hides once
				  // responseState is non-zero, so an already handled item offers no action.
				  if(taskInfo.answerType == 1){//需要回复
					  sendTask.mInfo.setVisibility(View.VISIBLE);
					  sendTask.mAnswer.setText(taskInfo.responseState==0?"未回复":"已回复");
					  sendTask.mInfo.setText(taskInfo.responseState==0?"处理任务":"修改回复");
				  }else{
					  sendTask.mAnswer.setText(taskInfo.responseState==0?"未阅读":"已阅读");
					  if(taskInfo.responseState==0){
						  sendTask.mInfo.setVisibility(View.VISIBLE);
						  sendTask.mInfo.setText("处理任务");
					  }else{
						  sendTask.mInfo.setVisibility(View.INVISIBLE);
					  }
				  }
				  if(taskInfo.responseState==0){
					  sendTask.mAnswer.setTextColor(Color.parseColor("#16910A"));
				  }else{
					  sendTask.mAnswer.setTextColor(Color.parseColor("#2189D5"));
				  }
				  // mInfo got this adapter as its click listener at inflation, so only its
				  // position tag needs refreshing here.
				  sendTask.mInfo.setTag(position);
				  sendTask.mItembg.setTag(position);
				  sendTask.mItembg.setOnClickListener(this);
			  }
		 }
		return ret;
	}

	@Override
	public void onClick(View view) {
		// Routing depends on taskType as well as the view id: task_exec_info calls onReplyClick
		// for types 0 and 3 but onHandleTask for types 2 and 4. Rows of type 1 trigger nothing
		// here.
		if (taskType == 0 || taskType == 3) {
			if(view.getId() == R.id.task_exec_info){
				// The tag was set from an int position, so it unboxes back to the row index.
				int position = (Integer)view.getTag();
				if(taskClickListener!=null)
					taskClickListener.onReplyClick(position);
			} else if (view.getId() == R.id.task_item_bg || view.getId() == R.id.task_parent) {
				// task_item_bg is the row background for type 0 and task_parent for type 3, so
				// both lead to onItemClick.
				int position = (Integer)view.getTag();
				if(taskClickListener!=null)
					taskClickListener.onItemClick(position);
			} else if (view.getId() == R.id.task_modify_replay) {
				int position = (Integer)view.getTag();
				if(taskClickListener!=null)
					taskClickListener.onHandleTask(position);
			}
		} else if (taskType == 2 || taskType == 4){
			if (view.getId() == R.id.application_parent) {
				int position = (Integer)view.getTag();
				if(taskClickListener!=null)
					taskClickListener.onItemClick(position);
			} else if (view.getId() == R.id.task_exec_info) {
				int position = (Integer)view.getTag();
				if(taskClickListener!=null)
					taskClickListener.onHandleTask(position);
			}
		}
	}
	
	public interface OnTaskClickListener{
		public void onReplyClick(int position);
		public void onItemClick(int position);
		public void onHandleTask(int position);
	}
	
	/**
	 * Caches a row's child views so binding avoids repeated lookups; a field stays null when the
	 * inflated layout lacks that view.
	 */
	class SendTask{
			public TextView mTitle;
			public TextView mDateline;
			public TextView mAnswer;
			public ImageView mAnchor;
			public TextView mFromUser;
			public TextView mInfo;
			public TextView mHandleTime;
			public Button mEditView;
			public Button mDeleteView;
			public RelativeLayout swipeMenuLayout;
			public LinearLayout mItembg;
	}

	/**
	 * One listener instance serves every row; it reads the row from the button's tag, which
	 * binding sets before attaching it.
	 */
	private View.OnClickListener onEditClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int position = (Integer)view.getTag();
			if (onMenuClickListener!=null) {
				onMenuClickListener.onEditClick(position);
			}
		}
	};

	/**
	 * Like the edit listener, this depends on the position tag written during binding and does
	 * nothing while no menu listener is set.
	 */
	private View.OnClickListener onDeleteClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int position = (Integer)view.getTag();
			if (onMenuClickListener!=null) {
				onMenuClickListener.onDeleteClick(position);
			}
		}
	};

}
