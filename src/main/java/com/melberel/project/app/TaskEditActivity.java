/*
 * Builds one screen that creates a task or an application (pageModule 0 or 1), or replies to one
 * (isreply), with the mode taken from the launching intent's extras. initContentView reads the
 * extras, inflates the form and hides or relabels fields for the mode; updateView then fills the
 * form from a serialized TaskInfo. Saving validates the fields into the shared stringBuilder query
 * and then runs an upload chain. checkAttach, checkVideo and checkImageView each upload one
 * pending local file and are re-entered from that upload's callback; only when nothing is pending
 * does startCommit append the file parameters and send the request. Api results arrive as Message
 * objects in the public onApi* methods, and a file counts as already uploaded when its path starts
 * with http or its addTime is 999.
 */
package com.melberel.project.app;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.fenvero.project.demo.R;
import com.melberel.project.api.Api;
import com.melberel.project.api.CityBean;
import com.melberel.project.api.TaskList;
import com.melberel.project.api.UploadResult;
import com.melberel.project.base.BaseTitleActivity;
import com.melberel.project.utils.ContentUriUtil;
import com.melberel.project.utils.Utils;
import com.melberel.project.widget.CompanySelector;
import com.melberel.project.widget.CustomDialog;
import com.melberel.project.widget.TimeSelector;
import com.melberel.project.widget.WaitDialog;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;

import java.io.File;
import java.util.ArrayList;

public class TaskEditActivity extends BaseTitleActivity implements View.OnClickListener{
    private EditText mTitleView;
    private EditText mContentView;
    private TextView mFinishtimeView;
    private TextView mObjectView;
    private TextView mAnswerView;
    private TextView mAdd;
    private Button mSaveButton;
    private CustomDialog mCustomDialog;
    /**
     * Request codes tell onActivityResult which picker returned: 100 is the image grid, 101 the
     * generic file chooser and 102 the video chooser.
     */
    public static final int REQUEST_CODE_SELECT = 100;
    private static final int FILE_SELECT_CODE = 101;
    private static final int VIDEO_SELECT_CODE = 102;

    /**
     * Five image slots are kept as parallel arrays. Slot i's container carries tag i, shows its
     * picture in mImageViews[i] and holds its chosen or uploaded item in mImgPath[i]; a null entry
     * means the slot is empty.
     */
    private RelativeLayout[] mImgs = new RelativeLayout[5];
    private ImageView[] mImageViews = new ImageView[5];
    private ImageItem[] mImgPath = new ImageItem[5];
    /**
     * The file and the video each get a single slot. Their ImageItem stays null until one is
     * picked or restored from taskInfo, and collectAttach and collectVideo send nothing while it
     * is null.
     */
    private RelativeLayout mFile = null;
    private ImageView mFileImageView = null;
    private ImageItem mFilePath = null;
    private RelativeLayout mVideo = null;
    private ImageView mVideoImageView = null;
    private ImageItem mVideoPath = null;
    private WaitDialog waitDialog = null;
    /**
     * Slot the image picker should fill; onImageSelectLister sets it just before the picker
     * starts, and onActivityResult reads it.
     */
    private int mImageIndex = -1;

    /**
     * Chosen recipients. For pageModule 1, onApiUpdateCompany keeps this at one entry, and
     * saveProject sends only the first id as leaderName.
     */
    private ArrayList<CityBean> objectList = new ArrayList<>();
    /**
     * -1 means the reply question is unanswered, which saveProject rejects for new tasks; 0 and 1
     * are the list positions of the two choices in showAnswerDialog.
     */
    private int mAnswerType = -1;
    /**
     * A value of 1 is the only one that makes initContentView read the taskinfo extra.
     */
    private int from = 0;
    private TaskList.TaskInfo taskInfo = null;

    private ArrayAdapter adapter;
    private boolean isReply = false;
    /**
     * 0 selects task wording and endpoints; 1 selects application wording and endpoints (leaders
     * instead of companies, leaderName instead of toUserIds).
     */
    private int pageModule = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // taskInfo is assigned only inside initContentView, so this prefill happens only when that
        // method has already run and the intent carried from=1 with a taskinfo extra.
        if(taskInfo != null) {
            updateView();
        }
    }

    private LinearLayout mReplyContainer;
    private TextView mReplyPersionView;
    private TextView mReplyTimeView;
    private TextView mReplyTitleView;
    private RelativeLayout mObjectsContainer;
    private TextView mReplyContentView;
    private View mReplyContentLineView;

    @Override
    protected View initContentView() {
        // All mode flags come from the intent and are read before the layout is built, because the
        // visibility and hint choices below depend on them.
        pageModule = getIntent().getIntExtra("pageModule", 0);
        isReply = getIntent().getBooleanExtra("isreply", false);
        from = getIntent().getIntExtra("from", 0);
        if(from == 1){
            taskInfo = (TaskList.TaskInfo) getIntent().getSerializableExtra("taskinfo");
        }
        View view = getLayoutInflater().inflate(R.layout.task_edit, null);
        mTitleView = (EditText) view.findViewById(R.id.project_edit_name);
        mContentView = (EditText) view.findViewById(R.id.project_edit_content);
        mFinishtimeView = (TextView) view.findViewById(R.id.project_edit_replaytime);
        mObjectView = (TextView) view.findViewById(R.id.project_edit_objects);
        mAnswerView = (TextView) view.findViewById(R.id.project_edit_answer);
        mAdd = (TextView) view.findViewById(R.id.project_edit_add);
        mFinishtimeView.setOnClickListener(this);

        mReplyContainer = (LinearLayout) view.findViewById(R.id.task_reply_title);
        mReplyPersionView = (TextView) view.findViewById(R.id.task_edit_reply_people);
        mReplyTimeView = (TextView) view.findViewById(R.id.task_edit_reply_time);
        mReplyTitleView = (TextView) view.findViewById(R.id.task_edit_reply_title);
        mObjectsContainer = (RelativeLayout) view.findViewById(R.id.task_edit_objects_container);
        mReplyContentView = (TextView) view.findViewById(R.id.task_details_reply_description);
        mReplyContentLineView = view.findViewById(R.id.task_details_reply_objects_line);
        // Both reply modes read taskInfo without a null check, so a reply screen needs from=1 and
        // a taskinfo extra. They hide the title, recipient, answer and deadline fields, keeping
        // only the content box and a read-only header.
        if(isReply) {
            if(pageModule == 1) {
                setScreenTitle("申请回复");
                mReplyContainer.setVisibility(View.VISIBLE);
                mAnswerView.setVisibility(View.GONE);
                mFinishtimeView.setVisibility(View.GONE);
                mTitleView.setVisibility(View.GONE);
                mObjectView.setVisibility(View.GONE);
                mContentView.setHint("回复内容");
                mObjectsContainer.setVisibility(View.GONE);

                mReplyPersionView.setText("申请人:" + taskInfo.applicationUser);
                mReplyTimeView.setText("申请时间:" + taskInfo.applicationTime);
                mReplyTitleView.setText("申请主题:" + taskInfo.title);
            } else {
                setScreenTitle("任务回复");
                mReplyContainer.setVisibility(View.VISIBLE);
                mAnswerView.setVisibility(View.GONE);
                mFinishtimeView.setVisibility(View.GONE);
                mTitleView.setVisibility(View.GONE);
                mObjectView.setVisibility(View.GONE);
                mContentView.setHint("回复内容");
                mObjectsContainer.setVisibility(View.GONE);

                mReplyPersionView.setText(taskInfo.assignTitle);
                mReplyTimeView.setText("发布人:" + taskInfo.fromUser_username);
                mReplyTitleView.setText("最晚回复时间:" + taskInfo.deadline);

                // With responseState 0 the screen calls readTaskStatus as soon as it opens, and
                // onApiReadStatus shows a toast when that succeeds. A non-zero state instead leads
                // updateView to prefill the existing reply.
                if(taskInfo.responseState == 0) {
                    Api.readTaskStatus(taskInfo.asreid, UploadResult.class, mApiHandler, "onApiReadStatus");
                }
            }
        } else {
            // New-application mode reuses the task form, relabels it and hides the answer and
            // deadline fields, which saveProject also skips for pageModule 1.
            if(pageModule ==1) {
                setScreenTitle("新建申请");
                mTitleView.setHint("审批主题");
                mContentView.setHint("审批内容");
                mObjectView.setHint("上级部门/领导");
                mAnswerView.setVisibility(View.GONE);
                mFinishtimeView.setVisibility(View.GONE);
            } else {
                setScreenTitle("新建任务");
            }
        }
        mAdd.setOnClickListener(this);
        mObjectView.setOnClickListener(this);
        mAnswerView.setOnClickListener(this);
        mSaveButton = (Button) view.findViewById(R.id.project_edit_button);
        mSaveButton.setOnClickListener(this);

        mImgs[0] = (RelativeLayout) view.findViewById(R.id.project_edit_upload_img1);
        mImgs[1] = (RelativeLayout) view.findViewById(R.id.project_edit_upload_img2);
        mImgs[2] = (RelativeLayout) view.findViewById(R.id.project_edit_upload_img3);
        mImgs[3] = (RelativeLayout) view.findViewById(R.id.project_edit_upload_img4);
        mImgs[4] = (RelativeLayout) view.findViewById(R.id.project_edit_upload_img5);
        mFile = (RelativeLayout) view.findViewById(R.id.project_edit_upload_file);
        mVideo = (RelativeLayout) view.findViewById(R.id.project_edit_upload_video);

        mImageViews[0] = (ImageView) view.findViewById(R.id.image1);
        mImageViews[1] = (ImageView) view.findViewById(R.id.image2);
        mImageViews[2] = (ImageView) view.findViewById(R.id.image3);
        mImageViews[3] = (ImageView) view.findViewById(R.id.image4);
        mImageViews[4] = (ImageView) view.findViewById(R.id.image5);
        mFileImageView = (ImageView) view.findViewById(R.id.file1);
        mVideoImageView = (ImageView) view.findViewById(R.id.video1);

        // The tag stores the slot index so one shared listener can tell which of the five slots
        // was tapped.
        for(int i = 0; i < mImgs.length; i ++) {
            mImgs[i].setTag(i);
            mImgs[i].setOnClickListener(onImageSelectLister);
        }
        mFile.setOnClickListener(onFileSelectLister);
        mVideo.setOnClickListener(onVideoSelectLister);

        return view;
    }

    /**
     * Copies taskInfo into the form for the mode chosen in initContentView. Restored images, the
     * video and the first attachment keep their server paths, so the upload stages skip them as
     * http paths and the collect methods resend them unchanged. Image slot i is filled from
     * mPicPath[i], so an empty path leaves that slot null.
     */
    private void updateView() {
        if(isReply) {
            if(pageModule == 0) {
                // Only an existing response is shown; with responseState 0 the content box starts
                // empty for a new reply.
                if(taskInfo.responseState != 0) {
                    mContentView.setText(taskInfo.responseContent);
                    for(int i = 0; i < taskInfo.mPicPath.length; i ++) {
                        if(!TextUtils.isEmpty(taskInfo.mPicPath[i])) {
                            ImageItem item = new ImageItem();
                            item.path = taskInfo.mPicPath[i];
                            mImgPath[i] = item;
                            Glide.with(this).load(item.path).placeholder(R.mipmap.load_error_2)
                                    .error(R.mipmap.load_error_2)
                                    .into(mImageViews[i]);
                        }
                    }

                    if(!TextUtils.isEmpty(taskInfo.mediaPath)) {
                        mVideoPath = new ImageItem();
                        mVideoPath.path = taskInfo.mediaPath;
                        mVideoPath.name = taskInfo.mediaName;
                        mVideoImageView.setImageDrawable(getDrawable(R.mipmap.attach13));
                    }

                    // Only the first attachment is kept because the screen has one file slot; the
                    // length check guards against an empty array.
                    if(taskInfo.mAttachmentPaths.length >0 && !TextUtils.isEmpty(taskInfo.mAttachmentPaths[0])) {
                        mFilePath = new ImageItem();
                        mFilePath.path = taskInfo.mAttachmentPaths[0];
                        mFilePath.name = taskInfo.mAttachmentNames[0];
                        mFileImageView.setImageDrawable(getDrawable(R.mipmap.attach13));
                    }
                }
            } else if(pageModule ==1) {

            }
        } else {
            if(pageModule == 0) {
                mTitleView.setText(taskInfo.title);
                mContentView.setText(taskInfo.content);
                // Recipients are rebuilt as CityBean entries, with the numeric user id turned into
                // a string, the same form collectUserid joins when saving.
                for(int i = 0; i < taskInfo.toUserList.size(); i ++) {
                    CityBean bean = new CityBean();
                    bean.id = "" + taskInfo.toUserList.get(i).id;
                    bean.name = taskInfo.toUserList.get(i).username;
                    objectList.add(bean);
                }
                refreshObjects();
                mAnswerType = taskInfo.answerType;
                // Any value other than 0 is shown as needing a reply.
                mAnswerView.setText(mAnswerType == 0 ? "不需要回复" : "需要回复");
                mFinishtimeView.setText(taskInfo.deadline);
            } else if(pageModule == 1) {
                mTitleView.setText(taskInfo.applicationTitle);
                mContentView.setText(taskInfo.applicationContent);
                mObjectView.setText(taskInfo.receiverUser);
                // The shown leader is kept as the recipient, with the id that toUser carries.
                CityBean leader = new CityBean();
                leader.id = "" + taskInfo.toUser_id;
                leader.name = taskInfo.receiverUser;
                objectList.add(leader);

                for(int i = 0; i < taskInfo.mPicPath.length; i ++) {
                    if(!TextUtils.isEmpty(taskInfo.mPicPath[i])) {
                        ImageItem item = new ImageItem();
                        item.path = taskInfo.mPicPath[i];
                        mImgPath[i] = item;
                        Glide.with(this).load(item.path).placeholder(R.mipmap.load_error_2)
                                .error(R.mipmap.load_error_2)
                                .into(mImageViews[i]);
                    }
                }

                if(!TextUtils.isEmpty(taskInfo.mediaPath)) {
                    mVideoPath = new ImageItem();
                    mVideoPath.path = taskInfo.mediaPath;
                    mVideoPath.name = taskInfo.mediaName;
                    mVideoImageView.setImageDrawable(getDrawable(R.mipmap.attach13));
                }

                if(taskInfo.mAttachmentPaths.length >0 && !TextUtils.isEmpty(taskInfo.mAttachmentPaths[0])) {
                    mFilePath = new ImageItem();
                    mFilePath.path = taskInfo.mAttachmentPaths[0];
                    mFilePath.name = taskInfo.mAttachmentNames[0];
                    mFileImageView.setImageDrawable(getDrawable(R.mipmap.attach13));
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Both lists are delivered to onApiUpdateCompany; only which list is fetched depends on
        // pageModule.
        if(v.getId() == R.id.project_edit_add) {
            if(pageModule == 0) {
                Api.getAllCompany(CompanyList.class, mApiHandler, "onApiUpdateCompany");
            } else if(pageModule == 1) {
                Api.getAllLeader(CompanyList.class, mApiHandler, "onApiUpdateCompany");
            }
        } else if(v.getId() == R.id.project_edit_objects) {
            objectList.clear();
            refreshObjects();
        } else if(v.getId() == R.id.project_edit_answer) {
            showAnswerDialog();
        } else if(v.getId() == R.id.project_edit_button) {
            saveProject();
        } else if(v.getId() == R.id.project_edit_replaytime) {
            // The chosen time string is shown as is and is later sent as deadline when a reply is
            // required.
            TimeSelector.showTimeSelector(this, new TimeSelector.OnTimeSelector() {
                @Override
                public void onTime(String time) {
                    mFinishtimeView.setText(time);
                }
            });
        }
    }

    /**
     * Joins recipient names with commas. For names A and B the builder holds "A,B," and the
     * trailing comma is dropped to give "A,B"; an empty list leaves the builder empty, skips the
     * deletion and clears the text.
     */
    private void refreshObjects() {
        StringBuilder builder = new StringBuilder();
        for(CityBean bean : objectList) {
            builder.append(bean.name).append(",");
        }
        if(!TextUtils.isEmpty(builder.toString())) {
            builder.deleteCharAt(builder.length() - 1);
        }
        mObjectView.setText(builder.toString());
    }

    /**
     * A new adapter and dialog are built each time it opens. The tapped position becomes
     * mAnswerType, so the first entry gives 0 and the second gives 1, matching the labels
     * updateView shows for those values.
     */
    private void showAnswerDialog() {
        adapter = new ArrayAdapter<String>(this, R.layout.item_dialog);
        adapter.add("不需要回复");
        adapter.add("需要回复");
        mCustomDialog = new CustomDialog(this) {
            @Override
            public void initViews() {
                ListView mListView = (ListView) this.findViewById(R.id.lv_dialog);
                mListView.setAdapter(adapter);

                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        mAnswerType = i;
                        mAnswerView.setText(i == 0 ? "不需要回复" : "需要回复");
                        closeDialog();
                    }
                });
            }
        };
        mCustomDialog.show();
    }

    /**
     * Validates fields in screen order and stops with a toast at the first failure, before the
     * wait dialog is shown. On success the text fields form an &-separated key=value query in
     * stringBuilder, which startCommit later extends with file parameters after the asynchronous
     * uploads.
     */
    private void saveProject() {
        // A fresh builder per save keeps parameters from an earlier attempt out of this request.
        stringBuilder = new StringBuilder();
        if(isReply) {
            if(pageModule == 1 || pageModule == 0) {
                String content = mContentView.getText().toString();
                if(TextUtils.isEmpty(content)) {
                    Toast.makeText(this, "回复内容不能为空", Toast.LENGTH_LONG).show();
                    return;
                }
                stringBuilder.append("content=").append(Utils.encode(content));
                if(pageModule == 0) {
                    // Task replies always send answerType=1 together with the assignment id
                    // asreid; application replies send applicationId instead.
                    stringBuilder.append("&asreid=").append(taskInfo.asreid).append("&answerType=1");
                } else {
                    stringBuilder.append("&id=").append(taskInfo.applicationId);
                }
            }
        } else {
            if(pageModule == 0) {
                String title = mTitleView.getText().toString();
                if(TextUtils.isEmpty(title)) {
                    Toast.makeText(this, "任务标题不能为空", Toast.LENGTH_LONG).show();
                    return;
                }
                stringBuilder.append("title=").append(Utils.encode(title));

                String content = mContentView.getText().toString();
                if(TextUtils.isEmpty(content)) {
                    Toast.makeText(this, "内容不能为空", Toast.LENGTH_LONG).show();
                    return;
                }
                stringBuilder.append("&content=").append(Utils.encode(content));
                if(objectList.size() == 0) {
                    Toast.makeText(this, "接收任务人不能为空", Toast.LENGTH_LONG).show();
                    return;
                }
                stringBuilder.append("&toUserIds=").append(collectUserid());

                // Example: choosing 1 with an empty deadline fails here, while choosing 0 skips
                // the deadline check and sends answerType=0 without a deadline.
                if(mAnswerType == -1) {
                    Toast.makeText(this, "请选择任务是否需要回复", Toast.LENGTH_LONG).show();
                    return;
                }
                stringBuilder.append("&answerType=").append(mAnswerType);

                if(mAnswerType == 1) {
                    String time = mFinishtimeView.getText().toString();
                    if(TextUtils.isEmpty(time)) {
                        Toast.makeText(this, "请设定最晚回复时间", Toast.LENGTH_LONG).show();
                        return;
                    }
                    stringBuilder.append("&deadline=").append(Utils.encode(time));
                }
            } else if(pageModule == 1) {
                String title = mTitleView.getText().toString();
                if(TextUtils.isEmpty(title)) {
                    Toast.makeText(this, "申请标题不能为空", Toast.LENGTH_LONG).show();
                    return;
                }
                stringBuilder.append("title=").append(Utils.encode(title));

                String content = mContentView.getText().toString();
                if(TextUtils.isEmpty(content)) {
                    Toast.makeText(this, "申请内容不能为空", Toast.LENGTH_LONG).show();
                    return;
                }
                stringBuilder.append("&content=").append(Utils.encode(content));
                if(objectList.size() == 0) {
                    Toast.makeText(this, "上级部门/领导不能为空", Toast.LENGTH_LONG).show();
                    return;
                }
                // Only the first recipient id is sent; the leader selection keeps the list at one
                // entry in this module.
                stringBuilder.append("&leaderName=").append(objectList.get(0).id);
            }
        }

        // The dialog is created once and reused across saves; an upload failure or the final
        // result dismisses it.
        if(waitDialog == null) {
            waitDialog = WaitDialog.showDialog(this, "正在上传，请稍后");
        }
        waitDialog.show();
        // Attachments go first, then the video, then images; each stage moves on to the next only
        // when it has nothing left to upload.
        checkAttach();
    }

    /**
     * Starts an attachment upload when the file is local and not yet marked. onApiUploadAttach
     * then rewrites the path and calls this method again, which now finds nothing pending and
     * moves on to checkVideo; without that re-entry the chain would stop after the upload.
     */
    private void checkAttach() {
        boolean isOk = true;
        if(mFilePath != null && mFilePath.addTime != 999 && !mFilePath.path.startsWith("http")) {
            isOk = false;
            String key = "type=attach";
            Api.uploadFile(key, mFilePath.path, "*/*", UploadResult.class, mApiHandler, "onApiUploadAttach");
        }
        if(isOk) {
            checkVideo();
        }
    }

    private void checkVideo() {
        boolean isOk = true;
        // Same pattern as checkAttach: a pending video is uploaded, and onApiUploadVideo re-enters
        // here before checkImageView runs.
        if(mVideoPath != null && mVideoPath.addTime != 999 && !mVideoPath.path.startsWith("http")) {
            isOk = false;
            String key = "type=vedio";
            Api.uploadFile(key, mVideoPath.path, "*/*", UploadResult.class, mApiHandler, "onApiUploadVideo");
        }
        if(isOk) {
            checkImageView();
        }
    }

    /**
     * Uploads at most one image per call: it records the slot in imgUploadIndex, sends the file
     * and breaks, and onApiUploadImage calls back here for the next one. Example: with slots 1 and
     * 3 local, the first call uploads slot 1, the second slot 3, and the third finds none pending
     * and runs startCommit.
     */
    private void checkImageView() {
        boolean isOk = true;
        for(int i = 0; i < mImageViews.length; i ++) {
            if(mImgPath[i] != null && !mImgPath[i].path.startsWith("http") && mImgPath[i].addTime != 999) {
                isOk = false;
                String key = "type=image";
                imgUploadIndex = i;
                Api.uploadFile(key, mImgPath[i].path, "image/jpg", UploadResult.class, mApiHandler, "onApiUploadImage");
                break;
            }
        }
        if(isOk) {
            startCommit();
        }
    }

    /**
     * Shared between saveProject, which writes the form fields, and startCommit, which adds the
     * file parameters once the uploads finish.
     */
    private StringBuilder stringBuilder;

    /**
     * Runs only after every stage found nothing pending, so all paths appended here are server
     * paths returned by uploads or restored from taskInfo. Each non-empty part gets its own &
     * prefix, so an absent file adds nothing. Replies go to saveReplyProject with pageModule; new
     * items go to saveProject with 5 for pageModule 0 and 6 otherwise.
     */
    private void startCommit() {
        String result = collectImage();
        if(!TextUtils.isEmpty(result)) {
            stringBuilder.append("&").append(result);
        }
        String attachResult = collectAttach();
        if(!TextUtils.isEmpty(attachResult)) {
            stringBuilder.append("&").append(attachResult);
        }
        String videoResult = collectVideo();
        if(!TextUtils.isEmpty(videoResult)) {
            stringBuilder.append("&").append(videoResult);
        }

        if(isReply) {
            Api.saveReplyProject(pageModule, stringBuilder.toString(), UploadResult.class, mApiHandler, "onApiUploadResult");
        } else {
            Api.saveProject(pageModule == 0 ? 5 : 6, stringBuilder.toString(), UploadResult.class, mApiHandler, "onApiUploadResult");
        }
    }

    /**
     * Collects recipient ids in selection order and joins them with Utils.arrayToStrWithComma to
     * form the toUserIds value.
     */
    private String collectUserid() {
        ArrayList<String> list = new ArrayList<>();
        for(CityBean bean : objectList) {
            list.add(bean.id);
        }
        return Utils.arrayToStrWithComma(list);
    }

    /**
     * Empty slots are skipped, so the path and name lists stay aligned but lose slot positions:
     * with slots 0 and 2 filled, both lists hold two entries in slot order. Returns an empty
     * string when no slot is filled, and startCommit then appends nothing.
     */
    private String collectImage() {
        ArrayList<String> pathList = new ArrayList<>();
        ArrayList<String> nameList = new ArrayList<>();
        StringBuilder builder = new StringBuilder();
        for(int i =0 ; i < mImageViews.length ; i++) {
            if(mImgPath[i] != null) {
                pathList.add(mImgPath[i].path);
                nameList.add(mImgPath[i].name);
            }
        }
        if(pathList.size() > 0) {
            builder.append("picPaths=").append(Utils.encode(Utils.arrayToStrWithComma(pathList)))
                    .append("&picNames=").append(Utils.encode(Utils.arrayToStrWithComma(nameList)));
        }
        return builder.toString();
    }

    /**
     * The name is sent beside the path; the name comes from selection or restore, while an upload
     * has replaced the path with the server one.
     */
    private String collectAttach() {
        StringBuilder builder = new StringBuilder();
        if(mFilePath != null) {
            builder.append("attachmentPaths=").append(Utils.encode(mFilePath.path)).append("&attachmentNames=").append(Utils.encode(mFilePath.name));
        }
        return builder.toString();
    }

    private String collectVideo() {
        StringBuilder builder = new StringBuilder();
        if(mVideoPath != null) {
            builder.append("mediaPath=").append(Utils.encode(mVideoPath.path)).append("&mediaName=").append(Utils.encode(mVideoPath.name));
        }
        return builder.toString();
    }

    /**
     * Slot whose upload is in flight; onApiUploadImage writes the server path back into this slot,
     * so it must not change until that callback arrives.
     */
    private int imgUploadIndex = -1;
    private View.OnClickListener onImageSelectLister = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mImageIndex = (Integer) v.getTag();
            // A limit of one makes the picker return a single item, which onActivityResult places
            // in slot mImageIndex.
            ImagePicker.getInstance().setSelectLimit(1);
            Intent intent = new Intent(TaskEditActivity.this, ImageGridActivity.class);
            startActivityForResult(intent, REQUEST_CODE_SELECT);
        }
    };

    private View.OnClickListener onFileSelectLister = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Any openable file type is offered, and onActivityResult turns the chosen Uri into a
            // filesystem path. When no chooser app exists, the catch only shows a toast.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);

            try {
                startActivityForResult(
                        Intent.createChooser(intent, "Select a File to Upload"),
                        FILE_SELECT_CODE);
            } catch (android.content.ActivityNotFoundException ex) {
                Toast.makeText(TaskEditActivity.this, "Please install a File Manager.",
                        Toast.LENGTH_SHORT).show();
            }
        }
    };

    private View.OnClickListener onVideoSelectLister = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            // Same chooser flow as the file slot, filtered to video types and answered with
            // VIDEO_SELECT_CODE.
            intent.setType("video/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);

            try {
                startActivityForResult(
                        Intent.createChooser(intent, "Select a Video to Upload"),
                        VIDEO_SELECT_CODE);
            } catch (android.content.ActivityNotFoundException ex) {
                Toast.makeText(TaskEditActivity.this, "Please install a File Manager.",
                        Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * The result is read only when arg1 is 1. On success the slot's path is replaced by the server
     * path and addTime set to 999, so checkImageView skips it; any other message dismisses the
     * wait dialog, and no later stage or commit runs.
     */
    public void onApiUploadImage(Message msg) {
        if(msg.arg1 == 1) {
            UploadResult result = (UploadResult) msg.obj;
            if("success".equals(result.message)) {
                mImgPath[imgUploadIndex].path = result.uploadPath;
                mImgPath[imgUploadIndex].addTime = 999;
                checkImageView();
            } else if(waitDialog !=null) {
                waitDialog.dismiss();
            }
        } else if(waitDialog !=null) {
            waitDialog.dismiss();
        }
    }

    /**
     * Marks the file as uploaded in the same way and re-enters checkAttach, which then continues
     * to checkVideo.
     */
    public void onApiUploadAttach(Message msg) {
        if(msg.arg1 == 1) {
            UploadResult result = (UploadResult) msg.obj;
            if("success".equals(result.message)) {
                mFilePath.path = result.uploadPath;
                mFilePath.addTime = 999;
                checkAttach();
            } else if(waitDialog !=null) {
                waitDialog.dismiss();
            }
        } else if(waitDialog !=null) {
            waitDialog.dismiss();
        }
    }

    /**
     * Marks the video as uploaded and re-enters checkVideo, which then continues to the images.
     */
    public void onApiUploadVideo(Message msg) {
        if(msg.arg1 == 1) {
            UploadResult result = (UploadResult) msg.obj;
            if("success".equals(result.message)) {
                mVideoPath.path = result.uploadPath;
                mVideoPath.addTime = 999;
                checkVideo();
            } else if(waitDialog !=null) {
                waitDialog.dismiss();
            }
        } else if(waitDialog !=null) {
            waitDialog.dismiss();
        }
    }

    /**
     * On success sets result code 1 for the caller and closes the screen; on any other message the
     * form stays open for another save. The dialog is dismissed either way once a reply arrives.
     */
    public void onApiUploadResult(Message msg) {
        if(msg.arg1 == 1) {
            UploadResult result = (UploadResult) msg.obj;
            if("success".equals(result.message)) {
                Toast.makeText(this, "创建成功", Toast.LENGTH_LONG).show();
                setResult(1);
                finish();
            } else {
                Toast.makeText(this, "创建错误", Toast.LENGTH_LONG).show();
            }
        }
        if(waitDialog !=null) {
            waitDialog.dismiss();
        }
    }

    /**
     * Receives both the company list and the leader list. In pageModule 1 each pick replaces the
     * previous one, so only one leader is held; in task mode picks accumulate, and the text is
     * rebuilt after each.
     */
    public void onApiUpdateCompany(Message msg) {
        if(msg.arg1 == 1) {
            CompanyList list = (CompanyList) msg.obj;
            CompanySelector.showAreaSelector(this, list, new CompanySelector.OnAreaSelecteListener() {
                @Override
                public void onAreaSelected(CityBean bean) {
                    if(pageModule == 1) {
                        objectList.clear();
                    }
                    objectList.add(bean);
                    refreshObjects();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picked item replaces whatever the slot held, including a restored server image, so
        // the next save uploads it. When the picker returns no data the slot keeps its old item.
        if(requestCode == REQUEST_CODE_SELECT) {
            if (data != null) {
                ArrayList<ImageItem> result = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);//获取返回的图片列表
                if(result != null) {
                    mImgPath[mImageIndex] = result.get(0);
                    refreshImage();
                }
            }
        } else if (requestCode == FILE_SELECT_CODE && data != null) {
            // Get the Uri of the selected file
            String path;
            Uri uri = data.getData();
            // file Uris already carry a filesystem path; other schemes, such as content, are
            // resolved through ContentUriUtil.getPath. The name sent later is the last segment of
            // that path.
            if(uri.getScheme().equals("file")){
                path = uri.getPath().replace("file://", "");

            }else{
                path = ContentUriUtil.getPath(this, uri);
            }
            File file = new File(path);
            // A new ImageItem replaces any restored or uploaded file, so checkAttach picks up the
            // new local path on the next save.
            mFilePath = new ImageItem();
            mFilePath.path = path;
            mFilePath.name = file.getName();
            refreshFile();
        } else if (requestCode == VIDEO_SELECT_CODE && data != null) {
            // Get the Uri of the selected file
            String path;
            Uri uri = data.getData();
            if(uri.getScheme().equals("file")){
                path = uri.getPath().replace("file://", "");

            }else{
                path = ContentUriUtil.getPath(this, uri);
            }
            File file = new File(path);
            // Same resolution as for the file slot; refreshFile then sets the icon for whichever
            // of the file and the video exist.
            mVideoPath = new ImageItem();
            mVideoPath.path = path;
            mVideoPath.name = file.getName();
            refreshFile();
        }
    }

    /**
     * Redraws every filled slot: server paths load through Glide with the error placeholder, and
     * local paths are shown directly from the file. Empty slots keep their current image.
     */
    private void refreshImage() {
        for(int i = 0;  i < mImgPath.length; i ++) {
            if(mImgPath[i] != null) {
                if(mImgPath[i].path.startsWith("http")) {
                    Glide.with(this).load(mImgPath[i].path).placeholder(R.mipmap.load_error_2)
                            .error(R.mipmap.load_error_2)
                            .into(mImageViews[i]);
                } else {
                    mImageViews[i].setImageURI(Uri.fromFile(new File(mImgPath[i].path)));
                }
            }
        }
    }

    /**
     * Both slots get the same attachment icon, because no preview is drawn for files or videos.
     */
    private void refreshFile() {
        if(mFilePath != null) {
            mFileImageView.setImageDrawable(getDrawable(R.mipmap.attach13));
        }
        if(mVideoPath != null) {
            mVideoImageView.setImageDrawable(getDrawable(R.mipmap.attach13));
        }
    }

    /**
     * Either "success" or "true" counts as confirmation; any other result shows nothing and leaves
     * the form unchanged.
     */
    public void onApiReadStatus(Message msg) {
        if(msg.arg1 == 1) {
            UploadResult result = (UploadResult) msg.obj;
            if("success".equals(result.message) || "true".equals(result.message)) {
                Toast.makeText(TaskEditActivity.this, "已阅读", Toast.LENGTH_LONG).show();
            }
        }
    }
}
