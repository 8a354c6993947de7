/*
 * Shows a read-only details page for either a task record or a project record, both passed in
 * through the launching Intent. onCreate reads the "from" extra to pick which record to
 * deserialize and which sub-mode value to keep. updateView then fills one shared layout, hiding
 * rows that the chosen mode does not use. initContentView binds every view into fields, and
 * updateView depends on all of them, including the five image slots, being bound before it runs.
 * getObjects builds the receiver list text for the task case.
 */
package com.melberel.project.app;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenvero.project.demo.R;
import com.melberel.project.api.ProjectList;
import com.melberel.project.api.TaskList;
import com.melberel.project.base.BaseTitleActivity;
import com.melberel.project.utils.Utils;

import java.util.ArrayList;

/**
 * 工程任务详情界面 子界面
 */
public class TaskDetailsActivity extends BaseTitleActivity {

    private TextView mTitleView;
    private TextView mPublisherView;
    private TextView mObjectView;
    private TextView mDescriptionView;
    private TextView mDatelineView;
    private TextView mDeadlineView;
    private TextView mAnswerView;
    private TextView mFileView;
    private TextView mVideoView;

    private TextView mDeadlineView2;

    private ImageView[] mImageView = new ImageView[5];

    private LinearLayout mAnswerParent;

    private View mDateLine;
    private View mDeadLine;
    private View mObjectsLine;
    private View mDeadLine2;
    private View mAnsewerLine;


    /**
     * Only one of taskInfo and project is filled, chosen by from; the other stays null, so any
     * code reading them must check from first.
     */
    private TaskList.TaskInfo taskInfo = null;
    private ProjectList.Project project = null;
    /**
     * Defaults to 0 here, but onCreate replaces it with the Intent value, whose default is 1.
     */
    private int from = 0;
    private int pageType = 0;
    /**
     * Meaningful only when from == 1; pageType is meaningful only otherwise.
     */
    private int pageModule = 0;

    private boolean isReplay = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing "from" extra is treated as 1, so the task branch is taken by default.
        from = getIntent().getIntExtra("from", 1); // 1 为任务详情，其他为工程项目详情

        isReplay = getIntent().getBooleanExtra("isreplay",false);

        if (from == 1) {
            taskInfo = (TaskList.TaskInfo) getIntent().getSerializableExtra("taskinfo");
            pageModule = getIntent().getIntExtra("pagemodule", 0);
        } else {
            project = (ProjectList.Project) getIntent().getSerializableExtra("project");
            pageType = getIntent().getIntExtra("pagetype", 0);
        }

        // Reads the view fields bound in initContentView, so it must run only once those fields
        // are set.
        updateView();
    }

    @Override
    protected View initContentView() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.task_details, null);
        mTitleView = (TextView) contentView.findViewById(R.id.task_details_title);
        mPublisherView = (TextView) contentView.findViewById(R.id.task_details_publisher);
        mObjectView = (TextView) contentView.findViewById(R.id.task_details_objects);
        mDescriptionView = (TextView) contentView.findViewById(R.id.task_details_description);
        mDatelineView = (TextView) contentView.findViewById(R.id.task_details_dateline);
        mDeadlineView = (TextView) contentView.findViewById(R.id.task_details_deadline);
        mDeadlineView2 = (TextView) contentView.findViewById(R.id.task_details_dateline_2);
        mAnswerView = (TextView) contentView.findViewById(R.id.task_details_answer);
        mFileView = (TextView) contentView.findViewById(R.id.task_details_file);
        mVideoView = (TextView) contentView.findViewById(R.id.task_details_video);

        mAnswerParent = (LinearLayout) contentView.findViewById(R.id.task_details_answer_parent);

        mObjectsLine = contentView.findViewById(R.id.task_details_objects_line);
        mDateLine = contentView.findViewById(R.id.task_details_date_line);
        mDeadLine = contentView.findViewById(R.id.task_details_dead_line);
        mDeadLine2 = contentView.findViewById(R.id.task_details_date_line_2);
        mAnsewerLine = contentView.findViewById(R.id.task_details_answer_line);
        mImageView[0] = (ImageView) contentView.findViewById(R.id.task_details_img1);
        mImageView[1] = (ImageView) contentView.findViewById(R.id.task_details_img2);
        mImageView[2] = (ImageView) contentView.findViewById(R.id.task_details_img3);
        mImageView[3] = (ImageView) contentView.findViewById(R.id.task_details_img4);
        mImageView[4] = (ImageView) contentView.findViewById(R.id.task_details_img5);

        return contentView;
    }

    private void updateView() {
        if (from == 1) {
            // Mode 0 shows the task as published; mode 1 shows a reply or an application; any
            // other value sets no text fields, but the attachment, image and video sections below
            // still run.
            if (pageModule == 0) {
                setScreenTitle("任务详情");
                mTitleView.setText(taskInfo.title);
                mPublisherView.setText("发布人:" + taskInfo.fromUser_username);
                mObjectView.setText("发布对象：" + getObjects());
                mDescriptionView.setText(taskInfo.content);
                mDatelineView.setText("任务发布时间：" + taskInfo.dateline);
                mDeadlineView.setText("最晚回复时间：" + taskInfo.deadline);
                mAnswerView.setText(taskInfo.answerType == 0 ? "不需要" : "需要");
            } else if (pageModule == 1) {
                // isReplay is read for every launch but only affects this mode-1 branch.
                if(isReplay){
                    setScreenTitle("回复详情");
                    mTitleView.setText("回复人:" + taskInfo.receiverUser);
                    mPublisherView.setText("回复时间:" + taskInfo.replyTime);
                    mObjectView.setText("回复主题："+taskInfo.applicationTitle);
                    mDescriptionView.setText(taskInfo.replyContent);
                }else{
                    setScreenTitle("申请详情");
                    mTitleView.setText(taskInfo.title);
                    mPublisherView.setText("发布人:" + taskInfo.applicationUser);
                    mObjectView.setText("接收人："+ taskInfo.receiverUser);

                    mDescriptionView.setText(taskInfo.content);
                }

                // Mode 1 has no dates or answer-required flag, so those rows and their divider
                // lines are hidden together.
                mDeadlineView.setVisibility(View.GONE);
                mDeadLine.setVisibility(View.GONE);

                mDatelineView.setVisibility(View.GONE);
                mDateLine.setVisibility(View.GONE);

                mAnswerParent.setVisibility(View.GONE);
                mAnsewerLine.setVisibility(View.GONE);

            }

            // Only the first attachment name is shown, even when several exist.
            if (taskInfo.mAttachmentNames.length > 0) {
                mFileView.setText(taskInfo.mAttachmentNames[0]);
            } else {
                mFileView.setText("无附件");
            }

            // Fills at most five slots: with 2 picture paths, slots 0 and 1 load through Glide and
            // slots 2 to 4 are hidden. Paths beyond the fifth are never shown.
            for (int i=0;i<mImageView.length;i++){
                if(i<taskInfo.mPicPath.length){
                    Glide.with(this)
                            .load(taskInfo.mPicPath[i])
                            .placeholder(R.mipmap.load_error_2)
                            .error(R.mipmap.load_error_2)
                            .into(mImageView[i]);
                }else{
                    mImageView[i].setVisibility(View.GONE);
                }

            }

            if (!TextUtils.isEmpty(taskInfo.mediaPath)) {
                mVideoView.setText(taskInfo.mediaName);
            } else {
                mVideoView.setText("无视频");
            }

        } else {
            // Each page type hides a different set of rows; pageType 1 and 3 differ only in the
            // screen title.
            if (pageType == 0) {
                setScreenTitle("项目详情");

                mObjectView.setVisibility(View.GONE);
                mObjectsLine.setVisibility(View.GONE);

                mDeadlineView.setVisibility(View.GONE);
                mDeadLine.setVisibility(View.GONE);

                mDatelineView.setVisibility(View.GONE);
                mDateLine.setVisibility(View.GONE);

                mAnswerParent.setVisibility(View.GONE);
                mAnsewerLine.setVisibility(View.GONE);
            } else if (pageType == 1) {
                setScreenTitle("扶贫日志");

                mObjectView.setVisibility(View.GONE);
                mObjectsLine.setVisibility(View.GONE);

                mAnswerParent.setVisibility(View.GONE);
                mAnsewerLine.setVisibility(View.GONE);

                // In this mode the date and deadline rows are reused to show the help target and
                // helper instead of dates.
                mDatelineView.setText("帮扶对象:" + project.bangfuTarget);
                mDeadlineView.setText("帮扶人:" + project.bangfuPerson);

            } else if (pageType == 2) {
                setScreenTitle("工作计划");
                mObjectView.setVisibility(View.GONE);
                mObjectsLine.setVisibility(View.GONE);

                mAnswerParent.setVisibility(View.GONE);
                mAnsewerLine.setVisibility(View.GONE);

                mPublisherView.setVisibility(View.GONE);

                mDatelineView.setText("计划类型:" + project.type);
                mDeadlineView.setText("完成情况:" + project.workStatus);
                // This is the only branch that makes the second date row and its divider visible.
                mDeadlineView2.setVisibility(View.VISIBLE);
                mDeadLine2.setVisibility(View.VISIBLE);
                mDeadlineView2.setText("截止时间:" + project.deadline);

            } else if (pageType == 3) {
                setScreenTitle("帮扶管理");
                mObjectView.setVisibility(View.GONE);
                mObjectsLine.setVisibility(View.GONE);

                mAnswerParent.setVisibility(View.GONE);
                mAnsewerLine.setVisibility(View.GONE);
                mDatelineView.setText("帮扶对象:" + project.bangfuTarget);
                mDeadlineView.setText("帮扶人:" + project.bangfuPerson);
            } else if (pageType == 4) {
                setScreenTitle("贫困档案");
                mObjectView.setVisibility(View.GONE);
                mObjectsLine.setVisibility(View.GONE);

                mDeadlineView.setVisibility(View.GONE);
                mDeadLine.setVisibility(View.GONE);

                mDatelineView.setVisibility(View.GONE);
                mDateLine.setVisibility(View.GONE);

                mAnswerParent.setVisibility(View.GONE);
                mAnsewerLine.setVisibility(View.GONE);

                // Overwrites the record's title with province and city, so the title shown below
                // is composed, e.g. "A" and "B" become "A-B". This must stay before the shared
                // setText call.
                project.title = project.provinceName + "-" + project.cityName;
            }

            // These three fields are set for every page type, after the type-specific branch has
            // finished.
            mTitleView.setText(project.title);
            mPublisherView.setText(project.countryName);
            mDescriptionView.setText(project.description);

            if (project.attchPaths.size() > 0) {
                mFileView.setText(project.attchPaths.get(0).name);
            } else {
                mFileView.setText("无附件");
            }

            // Same five-slot rule as the task branch, reading the path of each picture entry.
            for (int i=0;i<mImageView.length;i++){
                if(i<project.picPaths.size()){
                    Glide.with(this)
                            .load(project.picPaths.get(i).path)
                            .placeholder(R.mipmap.load_error_2)
                            .error(R.mipmap.load_error_2)
                            .into(mImageView[i]);
                }else{
                    mImageView[i].setVisibility(View.GONE);
                }
            }

            if (!TextUtils.isEmpty(project.mediaPath.name)) {
                mVideoView.setText(project.mediaPath.name);
            } else {
                mVideoView.setText("无视频");
            }

        }
    }

    /**
     * Collects each receiver's username in list order and passes the list to
     * Utils.arrayToStrWithComma for display.
     */
    private String getObjects() {
        ArrayList<String> list = new ArrayList<>();

        for (int i = 0; i < taskInfo.toUserList.size(); i++) {
            list.add(taskInfo.toUserList.get(i).username);
        }

        return Utils.arrayToStrWithComma(list);
    }
}
