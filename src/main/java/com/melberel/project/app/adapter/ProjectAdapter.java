/*
 * Binds projects to swipeable rows whose fields depend on a page type fixed at construction, and
 * forwards taps on the row, its edit button and its delete button to an OnMenuClickListener by
 * position. getView inflates project_item only when no recycled row is offered, caches views in a
 * ViewHolder tag, then chooses by pageType which project fields fill the title, description,
 * sub-item and work-status views. Each bind writes the position onto the three clickable views;
 * three private listeners read it back and call the matching callback only when a listener is set.
 * The Context must be an Activity, since the constructor casts it.
 */
package com.melberel.project.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvero.project.demo.R;
import com.melberel.project.api.ProjectList;

import java.util.ArrayList;

public class ProjectAdapter extends BaseAdapter {

    /**
     * All three callbacks get the row's index in the data list.
     */
    public interface OnMenuClickListener{
        void onEditClick(int position);
        void onDeleteClick(int position);
        void onItemClick(int position);
    }

    class ViewHolder {
        public TextView mTitleView;
        public TextView mDescriptionView;
        public Button mEditView;
        public Button mDeleteView;
        public TextView mSubItem1;
        public LinearLayout swipeMenuLayout;
        public TextView mWorkStatus;
    }

    private Activity activity = null;
    /**
     * Starts empty so getCount returns 0 before setDataSource; the list passed in is kept itself,
     * not copied.
     */
    private ArrayList<ProjectList.Project> dataList = new ArrayList<>();
    /**
     * Assigned only in the constructor, so every row of one adapter takes the same branch in
     * getView and each branch need only set the visibilities it changes. Values 0 to 4 are
     * handled; any other value sets just the title and leaves the rest as the layout or recycled
     * row had them.
     */
    private int pageType = 0;

    private OnMenuClickListener onMenuClickListener = null;


    public ProjectAdapter(Context context, int page) {
        // A Context that is not an Activity makes this cast throw ClassCastException.
        activity = (Activity) context;
        pageType = page;
    }

    public void setDataSource(ArrayList<ProjectList.Project> data) {
        dataList = data;
    }

    public void setOnMenuClickListener(OnMenuClickListener listener) {
        this.onMenuClickListener = listener;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int i) {
        return dataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        View ret;
        ViewHolder viewHolder;
        if (convertView != null) {
            ret = convertView;
        } else {
            viewHolder = new ViewHolder();
            ret = LayoutInflater.from(activity).inflate(R.layout.project_item, null);
            viewHolder.mTitleView = (TextView) ret.findViewById(R.id.project_name);
            viewHolder.mDescriptionView = (TextView) ret.findViewById(R.id.project_description);
            viewHolder.mSubItem1 = (TextView) ret.findViewById(R.id.project_item1);
            viewHolder.mWorkStatus = (TextView) ret.findViewById(R.id.project_workstatus);
            viewHolder.swipeMenuLayout = (LinearLayout) ret.findViewById(R.id.project_parent);
            viewHolder.mEditView = (Button) ret.findViewById(R.id.edit);
            viewHolder.mDeleteView = (Button) ret.findViewById(R.id.delete);
            ret.setTag(viewHolder);
        }
        viewHolder = (ViewHolder) ret.getTag();

        ProjectList.Project project = dataList.get(position);
        // The title is set first for every page; pages 3 and 4 overwrite it below.
        viewHolder.mTitleView.setText(project.title);
        // 各页面类型显示不同字段
        if (pageType == 0) {
            viewHolder.mWorkStatus.setVisibility(View.GONE);
            viewHolder.mSubItem1.setVisibility(View.GONE);
            viewHolder.mDescriptionView.setText(project.description);
        }
        else if (pageType == 1) {
            // Page 1 shows bangfuTarget in the sub-item and bangfuPerson in the description, each
            // after a fixed label.
            viewHolder.mSubItem1.setVisibility(View.VISIBLE);
            viewHolder.mWorkStatus.setVisibility(View.GONE);
            viewHolder.mSubItem1.setText("扶贫对象:" + project.bangfuTarget);
            viewHolder.mDescriptionView.setText("帮扶人:" + project.bangfuPerson);
        }
        else if (pageType == 2) {
            // Page 2 moves the description text into the sub-item, hides the description view and
            // shows workStatus.
            viewHolder.mSubItem1.setVisibility(View.VISIBLE);
            viewHolder.mDescriptionView.setVisibility(View.GONE);
            viewHolder.mWorkStatus.setVisibility(View.VISIBLE);
            viewHolder.mSubItem1.setText(project.description);
            // "未完成" gets one color and every other status, null included, the other; the status
            // text is then followed by "   v".
            if ("未完成".equals(project.workStatus)) {
                viewHolder.mWorkStatus.setTextColor(Color.parseColor("#218BD5"));
            } else {
                viewHolder.mWorkStatus.setTextColor(Color.parseColor("#2B8C1E"));
            }
            viewHolder.mWorkStatus.setText(project.workStatus + "   v");
        }
        else if (pageType == 3) {
            // Page 3 swaps roles: bangfuPerson goes in the title and the project title moves to
            // the description.
            viewHolder.mWorkStatus.setVisibility(View.GONE);
            viewHolder.mSubItem1.setVisibility(View.GONE);
            viewHolder.mTitleView.setText(project.bangfuPerson);
            viewHolder.mDescriptionView.setText(project.title);
        }
        else if (pageType == 4) {
            // Page 4 shows countryName as the title with the description below it.
            viewHolder.mWorkStatus.setVisibility(View.GONE);
            viewHolder.mSubItem1.setVisibility(View.GONE);
            viewHolder.mTitleView.setText(project.countryName);
            viewHolder.mDescriptionView.setText(project.description);
        }


        // Positions are rewritten on every bind so recycled buttons report the row they now show.
        viewHolder.mEditView.setTag(position);
        viewHolder.mEditView.setOnClickListener(onEditClickListener);

        viewHolder.mDeleteView.setTag(position);
        viewHolder.mDeleteView.setOnClickListener(onDeleteClickListener);

        viewHolder.swipeMenuLayout.setTag(position);
        viewHolder.swipeMenuLayout.setOnClickListener(onItemClickListener);
        return ret;
    }

    private View.OnClickListener onEditClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Reads back the Integer tag stored on the edit button in getView.
            int position = (int) view.getTag();
            if (onMenuClickListener != null) {
                onMenuClickListener.onEditClick(position);
            }
        }
    };

    private View.OnClickListener onDeleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int position = (int) view.getTag();
            if (onMenuClickListener != null) {
                onMenuClickListener.onDeleteClick(position);
            }
        }
    };

    private View.OnClickListener onItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int position = (int) view.getTag();
            if (onMenuClickListener != null) {
                onMenuClickListener.onItemClick(position);
            }
        }
    };
}
