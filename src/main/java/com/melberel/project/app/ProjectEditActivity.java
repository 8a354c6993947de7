/*
 * Edits or creates one record of five kinds, chosen by the "pagetype" extra (0 to 4), which
 * decides which form fields show, which are required and which request keys are sent. When a
 * serialized project arrives with "from" equal to 1, the form is prefilled and saving calls the
 * update endpoint; otherwise it calls the save endpoint. On save, saveProject checks the fields
 * and builds a URL-encoded parameter string in a shared StringBuilder, then runs a callback-driven
 * upload chain: attachment, then video, then each picture slot one at a time. Each upload's
 * handler callback re-enters its check method, and once nothing local is left, startCommit appends
 * the media parameters and sends the record.
 */
package com.melberel.project.app;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.fenvero.project.demo.R;
import com.melberel.project.api.Api;
import com.melberel.project.api.CityBean;
import com.melberel.project.api.ProjectList;
import com.melberel.project.api.UploadResult;
import com.melberel.project.base.BaseTitleActivity;
import com.melberel.project.utils.ContentUriUtil;
import com.melberel.project.utils.Utils;
import com.melberel.project.widget.AreaSelector;
import com.melberel.project.widget.CustomDialog;
import com.melberel.project.widget.TimeSelector;
import com.melberel.project.widget.WaitDialog;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * The activity is also the click listener for the save button and the region field. The image
 * slots, attachment and video pickers use their own listener fields.
 */
public class ProjectEditActivity extends BaseTitleActivity implements View.OnClickListener {

    /**
     * Request code for the image picker; the image slot index travels separately in mImageIndex.
     */
    public static final int REQUEST_CODE_SELECT = 100;

    /**
     * Page kind from the "pagetype" extra. Values 0 to 4 each have a branch in onCreate,
     * updateView and saveProject; any other value shows the default layout and sends only title
     * and description.
     */
    private int     pageType = 0;
    /**
     * Non-null only when opened with "from" equal to 1. It switches saving from Api.saveProject to
     * Api.updateProject and adds "&id=".
     */
    private ProjectList.Project project = null;

    private EditText    mTitleView;
    private EditText    mContentView;
    private EditText    mBangfuTargetView;
    private EditText    mBangfuPersonView;
    private EditText    mInfoView;
    private TextView    mRegionView;
    private EditText    mFinishTimeView;
    private Button      mSaveButton;

    /**
     * Three parallel arrays indexed by slot 0 to 4: the tappable container, its preview view and
     * the chosen or loaded item. A null item means an empty slot, and empty slots are skipped when
     * uploading and collecting.
     */
    private RelativeLayout[] mImgs = new RelativeLayout[5];
    private ImageView[]      mImageViews = new ImageView[5];
    private ImageItem[]     mImgPath = new ImageItem[5];

    /**
     * Single attachment slot. The item is null until a file is picked or the edited project has an
     * attachment.
     */
    private RelativeLayout      mFile = null;
    private ImageView           mFileImageView = null;
    private ImageItem           mFilePath = null;

    /**
     * Single video slot, filled the same way as the attachment slot but from the project's
     * mediaPath.
     */
    private RelativeLayout      mVideo = null;
    private ImageView           mVideoImageView = null;
    private ImageItem           mVideoPath = null;

    /**
     * Created on the first save and reused on later saves. Every failure branch of the upload
     * chain dismisses it.
     */
    private WaitDialog          waitDialog = null;

    private static final int FILE_SELECT_CODE = 101;

    private static final int VIDEO_SELECT_CODE = 102;

    /**
     * Slot chosen by the last image-slot tap, set before the picker starts and read in
     * onActivityResult. It is still -1 if no slot was tapped.
     */
    private int     mImageIndex = -1;

    /**
     * Region id sent as regionId. It is set only by the area selector or by updateView, so it
     * stays 0 if the region text was filled some other way.
     */
    private int     regionId;

    private CustomDialog mCustomDialog;

    /**
     * Adapter shared by both choice dialogs. Each dialog replaces it before showing, and item
     * clicks read the field, so only the most recently opened dialog is consistent.
     */
    private ArrayAdapter<String> adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The view fields are used below, after super.onCreate, so they must already be bound from
        // initContentView by this point.
        pageType = getIntent().getIntExtra("pagetype", 0);
        int      from = getIntent().getIntExtra("from", 0);

        // Only "from" equal to 1 loads a project. Without it the screen creates a new record even
        // if a "project" extra is present.
        if ( from == 1 ) {
            project = (ProjectList.Project)getIntent().getSerializableExtra("project");
            mSaveButton.setText("更新");
        }

        // Hides the fields a page kind does not use and relabels shared fields with hints. The
        // same EditTexts carry different data per kind, as mapped in updateView and saveProject.
        switch (pageType){
            case 0:
                //项目管理
                setScreenTitle("项目管理");
                mFinishTimeView.setVisibility(View.GONE);
                mInfoView.setVisibility(View.GONE);
                mBangfuPersonView.setVisibility(View.GONE);
                mBangfuTargetView.setVisibility(View.GONE);
                break;
            case 1:
                // 扶贫日志
                mInfoView.setVisibility(View.GONE);
                mFinishTimeView.setVisibility(View.GONE);
                setScreenTitle("扶贫日志");
                break;
            // Page kind 2 hides the region and makes three fields non-editable pickers routed
            // through onSelectedListener. mFinishTimeView holds the plan type, mBangfuTargetView
            // the completion state and mInfoView the deadline.
            case 2:
                // 工作计划
                mRegionView.setVisibility(View.GONE);
                mFinishTimeView.setHint("计划类型");
                mFinishTimeView.setClickable(true);
                mFinishTimeView.setFocusableInTouchMode(false);
                mFinishTimeView.setOnClickListener(onSelectedListener);
                mBangfuTargetView.setHint("完成情况");
                mBangfuTargetView.setClickable(true);
                mBangfuTargetView.setFocusableInTouchMode(false);
                mBangfuTargetView.setOnClickListener(onSelectedListener);
                mBangfuPersonView.setHint("工作执行人");
                mInfoView.setHint("截止时间");
                mInfoView.setClickable(true);
                mInfoView.setFocusableInTouchMode(false);
                mInfoView.setOnClickListener(onSelectedListener);
                setScreenTitle("工作计划");
                break;
            case 3:
                // 帮扶管理
                mInfoView.setVisibility(View.GONE);
                mFinishTimeView.setVisibility(View.GONE);
                mBangfuTargetView.setHint("帮扶对象");
                mBangfuPersonView.setHint("帮扶责任人");
                setScreenTitle("帮扶管理");
                break;
            // Page kind 4 hides the title, so saveProject skips the title check and starts the
            // parameter string without a leading "&". The person field becomes a phone number
            // input.
            case 4:
                // 贫困档案
                mInfoView.setVisibility(View.GONE);
                mTitleView.setVisibility(View.GONE);
                mFinishTimeView.setVisibility(View.GONE);
                mBangfuTargetView.setHint("联系人");
                mBangfuPersonView.setHint("联系人电话");
                mBangfuPersonView.setInputType(InputType.TYPE_CLASS_PHONE);
                setScreenTitle("贫困档案");
                break;
        }

        // Runs after the switch so the prefill lands in fields already configured for this page
        // kind.
        if ( project != null){
            updateView();
        }
    }

    @Override
    protected View initContentView() {
        // Binds every view field and wires the listeners. The five image slots receive their index
        // as a tag, which onImageSelectLister reads to know which slot to fill.
        View rootView = getLayoutInflater().inflate(R.layout.project_edit, null);

        mTitleView = (EditText) rootView.findViewById(R.id.project_edit_name);
        mContentView = (EditText) rootView.findViewById(R.id.project_edit_content);
        mFinishTimeView = (EditText) rootView.findViewById(R.id.project_edit_finishtime);
        mBangfuTargetView = (EditText) rootView.findViewById(R.id.project_edit_bangfutarget);
        mBangfuPersonView = (EditText) rootView.findViewById(R.id.project_edit_bangfuperson);
        mInfoView = (EditText) rootView.findViewById(R.id.project_edit_info);
        mRegionView = (TextView) rootView.findViewById(R.id.project_edit_region);
        mSaveButton = (Button) rootView.findViewById(R.id.project_edit_button);
        mSaveButton.setOnClickListener(this);
        mRegionView.setOnClickListener(this);

        mImgs[0] = (RelativeLayout) rootView.findViewById(R.id.project_edit_upload_img1);
        mImgs[1] = (RelativeLayout) rootView.findViewById(R.id.project_edit_upload_img2);
        mImgs[2] = (RelativeLayout) rootView.findViewById(R.id.project_edit_upload_img3);
        mImgs[3] = (RelativeLayout) rootView.findViewById(R.id.project_edit_upload_img4);
        mImgs[4] = (RelativeLayout) rootView.findViewById(R.id.project_edit_upload_img5);
        mFile = (RelativeLayout)rootView.findViewById(R.id.project_edit_upload_file);
        mVideo = (RelativeLayout)rootView.findViewById(R.id.project_edit_upload_video);
        mImageViews[0] = (ImageView) rootView.findViewById(R.id.image1);
        mImageViews[1] = (ImageView) rootView.findViewById(R.id.image2);
        mImageViews[2] = (ImageView) rootView.findViewById(R.id.image3);
        mImageViews[3] = (ImageView) rootView.findViewById(R.id.image4);
        mImageViews[4] = (ImageView) rootView.findViewById(R.id.image5);
        mFileImageView = (ImageView) rootView.findViewById(R.id.file1);
        mVideoImageView = (ImageView) rootView.findViewById(R.id.video1);

        // The tag is the array index boxed as an Integer. The listener casts it back, so it must
        // stay an Integer matching the slot order above.
        for(int i = 0; i< mImgs.length; i++ ) {
            mImgs[i].setTag(i);
            mImgs[i].setOnClickListener(onImageSelectLister);
        }

        mFile.setOnClickListener(onFileSelectLister);
        mVideo.setOnClickListener(onVideoSelectLister);

        return rootView;
    }

    @Override
    public void onClick(View v) {
        if ( v.getId() == R.id.project_edit_button) {
            saveProject();
        }else if ( v.getId() == R.id.project_edit_region) {
            // The callback parses cityBean.id with Integer.parseInt, so a non-numeric id throws.
            // The displayed name and regionId are updated together.
            AreaSelector.showAreaSelector(this,
                    new AreaSelector.OnAreaSelecteListener() {
                        @Override
                        public void onAreaSelected(CityBean cityBean) {
                            //  show area
                            regionId = Integer.parseInt(cityBean.id);
                            mRegionView.setText(cityBean.name);
                        }
                    }
            );
        }
    }

    /**
     * Copies the loaded project into the fields using the same per-kind mapping that saveProject
     * reads back. For example, kind 4 shows project.name in the target field and project.phone in
     * the person field. Kind 2 leaves regionId untouched.
     */
    private void updateView() {
        mTitleView.setText(project.title);
        mContentView.setText(project.description);

        if (pageType == 0) {
            mRegionView.setText(project.countryName);
            regionId = project.regionId;
        } else if (pageType == 1) {
            mRegionView.setText(project.countryName);
            regionId = project.regionId;
            mBangfuTargetView.setText(project.bangfuTarget);
            mBangfuPersonView.setText(project.bangfuPerson);
        } else if (pageType == 2) {
            mFinishTimeView.setText(project.type);
            mBangfuTargetView.setText(project.workStatus);
            mBangfuPersonView.setText(project.name);
            mInfoView.setText(project.deadline);
        } else if (pageType == 3) {
            mRegionView.setText(project.countryName);
            regionId = project.regionId;
            mBangfuTargetView.setText(project.bangfuTarget);
            mBangfuPersonView.setText(project.bangfuPerson);
        } else if (pageType == 4) {
            mRegionView.setText(project.countryName);
            mBangfuTargetView.setText(project.name);
            mBangfuPersonView.setText(project.phone);
            regionId = project.regionId;
        }

        // Only the first attachment is kept. It is shown with a generic icon instead of a preview.
        if (project.attchPaths.size() > 0) {
            mFilePath = project.attchPaths.get(0);
            mFileImageView.setImageDrawable(getDrawable(R.mipmap.attach13));
        }

        // Pictures fill slots in order and stop after five. A project with 7 pictures keeps items
        // 0 to 4, and the last two are left out of a later update.
        if (project.picPaths.size()>0) {
            int     index = 0;
            for (ImageItem item : project.picPaths) {
                if (index >= mImgPath.length) {
                    break;
                }
                mImgPath[index] = item;
                Glide.with(this)
                        .load(item.path)
                        .placeholder(R.mipmap.load_error_2)
                        .error(R.mipmap.load_error_2)
                        .into(mImageViews[index]);
                index++;
            }
        }

        // project.mediaPath is dereferenced without a null check, so the project must always carry
        // a media item, even if its path is empty.
        if (!TextUtils.isEmpty(project.mediaPath.path)) {
            mVideoPath = project.mediaPath;
            mVideoImageView.setImageDrawable(getDrawable(R.mipmap.attach13));
        }
    }

    /**
     * Parameter string for the current save. It is rebuilt on each save and appended to
     * asynchronously by startCommit at the end of the upload chain.
     */
    private StringBuilder   stringBuilder;

    /**
     * Validates fields in display order and stops at the first empty one with a toast, appending
     * "key=encoded value" pairs joined by "&". For example, kind 0 with regionId 12 yields
     * "title=…&description=…&regionId=12". Only after every check passes does it show the wait
     * dialog and start the upload chain.
     */
    private void saveProject() {
        stringBuilder = new StringBuilder();

        // Every page kind except 4 requires and sends a title, so the string already starts with
        // "title=" before description is added.
        if (pageType != 4) {
            String     title = mTitleView.getText().toString();

            if (TextUtils.isEmpty(title)) {
                Toast.makeText(this, "标题不能为空", Toast.LENGTH_LONG).show();
                return;
            }

            stringBuilder.append("title=").append(Utils.encode(title));


        }


        String      content = mContentView.getText().toString();

        if (TextUtils.isEmpty(content)) {
            Toast.makeText(this, "内容不能为空", Toast.LENGTH_LONG).show();
            return;
        }

        // The "&" separator depends on whether a title was appended. Kind 4 has no title, so
        // description is its first pair.
        if (pageType == 4) {
            stringBuilder.append("description=").append(Utils.encode(content));
        } else {
            stringBuilder.append("&description=").append(Utils.encode(content));
        }


        // For kinds 0, 1, 3 and 4 only the region's display text is checked. An empty text is
        // rejected, but regionId is sent as whatever value was last stored.
        if (pageType == 0) {
            String      region = mRegionView.getText().toString();

            if (TextUtils.isEmpty(region)) {
                Toast.makeText(this, "区域不能为空", Toast.LENGTH_LONG).show();
                return;
            }

            stringBuilder.append("&regionId=").append(regionId);

        } else if (pageType == 1) {
            // 扶贫日志
            String      region = mRegionView.getText().toString();

            if (TextUtils.isEmpty(region)) {
                Toast.makeText(this, "区域不能为空", Toast.LENGTH_LONG).show();
                return;
            }

            String      target = mBangfuTargetView.getText().toString();

            if (TextUtils.isEmpty(target)) {
                Toast.makeText(this, "帮扶对象不能为空", Toast.LENGTH_LONG).show();
                return;
            }

            stringBuilder.append("&bangfuTarget=").append(Utils.encode(target));

            String      person = mBangfuPersonView.getText().toString();

            if (TextUtils.isEmpty(person)) {
                Toast.makeText(this, "帮扶人不能为空", Toast.LENGTH_LONG).show();
                return;
            }

            stringBuilder.append("&bangfuResponsiblePerson=").append(Utils.encode(person));
            stringBuilder.append("&regionId=").append(regionId);
        }else if (pageType == 2) {
            // Kind 2 reads the three picker fields and the executor name, and sends no regionId.
            String type = mFinishTimeView.getText().toString();

            if (TextUtils.isEmpty(type)) {
                Toast.makeText(this, "计划类型不能为空", Toast.LENGTH_LONG).show();
                return;
            }

            stringBuilder.append("&type=").append(Utils.encode(type));

            String workStatus = mBangfuTargetView.getText().toString();

            if (TextUtils.isEmpty(workStatus)) {
                Toast.makeText(this, "完成情况不能为空", Toast.LENGTH_LONG).show();
                return;
            }

            stringBuilder.append("&workStatus=").append(Utils.encode(workStatus));

            String name = mBangfuPersonView.getText().toString();

            if (TextUtils.isEmpty(name)) {
                Toast.makeText(this, "工作执行人不能为空", Toast.LENGTH_LONG).show();
                return;
            }

            stringBuilder.append("&name=").append(Utils.encode(name));

            String deadline = mInfoView.getText().toString();

            if (TextUtils.isEmpty(deadline)) {
                Toast.makeText(this, "截止时间不能为空", Toast.LENGTH_LONG).show();
                return;
            }

            stringBuilder.append("&deadline=").append(Utils.encode(deadline));

        }else if (pageType == 3) {
            // 帮扶管理
            String      region = mRegionView.getText().toString();

            if (TextUtils.isEmpty(region)) {
                Toast.makeText(this, "区域不能为空", Toast.LENGTH_LONG).show();
                return;
            }

            String      target = mBangfuTargetView.getText().toString();

            if (TextUtils.isEmpty(target)) {
                Toast.makeText(this, "帮扶对象不能为空", Toast.LENGTH_LONG).show();
                return;
            }

            // Kind 3 uses the keys "target" and "responsiblePersonName", while kind 1 sends the
            // same fields as "bangfuTarget" and "bangfuResponsiblePerson"; keep each kind's keys
            // as they are.
            stringBuilder.append("&target=").append(Utils.encode(target));

            String      person = mBangfuPersonView.getText().toString();

            if (TextUtils.isEmpty(person)) {
                Toast.makeText(this, "帮扶人不能为空", Toast.LENGTH_LONG).show();
                return;
            }

            stringBuilder.append("&responsiblePersonName=").append(Utils.encode(person));
            stringBuilder.append("&regionId=").append(regionId);
        }else if (pageType == 4) {
            // 贫困档案
            String region = mRegionView.getText().toString();

            if (TextUtils.isEmpty(region)) {
                Toast.makeText(this, "区域不能为空", Toast.LENGTH_LONG).show();
                return;
            }

            stringBuilder.append("&regionId=").append(regionId);

            String name = mBangfuTargetView.getText().toString();

            if (TextUtils.isEmpty(name)) {
                Toast.makeText(this, "联系人不能为空", Toast.LENGTH_LONG).show();
                return;
            }

            stringBuilder.append("&name=").append(Utils.encode(name));
            String phone = mBangfuPersonView.getText().toString();

            if (TextUtils.isEmpty(phone)) {
                Toast.makeText(this, "联系人电话不能为空", Toast.LENGTH_LONG).show();
                return;
            }

            stringBuilder.append("&phone=").append(Utils.encode(phone));
        }


        // The dialog instance is reused, so repeated saves call show on the same dialog.
        if (waitDialog == null) {
            waitDialog = WaitDialog.showDialog(this, "正在上传，请稍后");
        }

        waitDialog.show();

        // Starts the chain: attachment, then video, then images, then commit. Each stage moves on
        // only when it has nothing left to upload.
        checkAttach();

    }

    /**
     * Slot whose upload is in flight. onApiUploadImage writes the returned path into this slot, so
     * only one image upload may run at a time.
     */
    private int     imgUploadIndex = -1;


    /**
     * Finds the first filled slot that is neither a remote "http" path nor already marked with
     * 999L, then uploads it and waits. With slots 0 (remote), 2 (local) and 4 (local), it uploads
     * slot 2. The callback re-enters and uploads slot 4, and the next pass finds nothing and
     * commits.
     */
    private void checkImageView() {
        boolean  isOk = true;

        for (int i = 0; i < mImageViews.length; i++) {
            if (mImgPath[i] != null) {
                // Items loaded from the server (http paths) and items already uploaded (addTime
                // set to 999L by the callback) are left as they are.
                if ( mImgPath[i].path.startsWith("http") || mImgPath[i].addTime == 999L) {
                    continue;
                }

                String      params = "type=image";

                imgUploadIndex = i;
                isOk = false;
                Api.uploadFile(params, mImgPath[i].path, "image/jpg",
                        UploadResult.class,
                        mApiHandler,
                        "onApiUploadImage");
                // Stops after one upload; the loop resumes from the start when onApiUploadImage
                // calls back.
                break;
            }
        }

        if ( isOk ) {
            startCommit();
        }
    }

    /**
     * Uploads the attachment if it is local and not yet marked 999L, otherwise goes straight to
     * checkVideo. After a successful upload the callback re-enters here, the mark now skips the
     * upload, and the chain continues.
     */
    private void checkAttach() {
        boolean     isOk = true;

        if (mFilePath != null && mFilePath.addTime != 999L) {
            if (!mFilePath.path.startsWith("http")) {
                String      params = "type=attach";
                isOk = false;
                Api.uploadFile(params, mFilePath.path, "*/*",
                        UploadResult.class,
                        mApiHandler,
                        "onApiUploadAttach");
            }
        }

        if ( isOk ) {
            checkVideo();
        }
    }

    /**
     * Same pattern as checkAttach for the video slot, handing off to checkImageView when there is
     * nothing to upload. The request type is sent as "vedio".
     */
    private void checkVideo() {
        boolean     isOk = true;

        if (mVideoPath != null && mVideoPath.addTime != 999L){
            if (!mVideoPath.path.startsWith("http")){
                String      params = "type=vedio";
                isOk = false;
                Api.uploadFile(params, mVideoPath.path, "*/*",
                        UploadResult.class,
                        mApiHandler,
                        "onApiUploadVideo");
            }
        }

        if (isOk) {
            checkImageView();
        }
    }

    /**
     * Appends the media parameters to the form string once all local files carry server paths,
     * then calls update when editing or save when creating. Both go to onApiUploadResult.
     */
    private void startCommit() {
        if ( project != null) {
            // The id pair is placed before the media pairs. The server-side order is not relied on
            // here beyond being a query-style string.
            stringBuilder.append("&id=").append(project.pid);
            String      images = collectImage();
            if ( !TextUtils.isEmpty(images)) {
                stringBuilder.append("&").append(images);
            }

            String      attachs = collectAttach();
            if ( !TextUtils.isEmpty(attachs)) {
                stringBuilder.append("&").append(attachs);
            }

            String      videos = collectVideo();
            if ( !TextUtils.isEmpty(videos)) {
                stringBuilder.append("&").append(videos);
            }

            Api.updateProject(this.pageType, stringBuilder.toString(),
                    UploadResult.class,
                    mApiHandler,
                    "onApiUploadResult");
        } else {
            String      images = collectImage();
            if ( !TextUtils.isEmpty(images)) {
                stringBuilder.append("&").append(images);
            }

            String      attachs = collectAttach();
            if ( !TextUtils.isEmpty(attachs)) {
                stringBuilder.append("&").append(attachs);
            }

            String      videos = collectVideo();
            if ( !TextUtils.isEmpty(videos)) {
                stringBuilder.append("&").append(videos);
            }

            Api.saveProject(this.pageType, stringBuilder.toString(),
                    UploadResult.class,
                    mApiHandler,
                    "onApiUploadResult");
        }
    }

    /**
     * Joins all filled slots' paths and names into two comma-separated lists, in slot order, so
     * the nth path matches the nth name. It returns an empty string when no slot is filled, and
     * startCommit then skips it.
     */
    private String collectImage() {
        ArrayList<String>   paths = new ArrayList<String>();
        ArrayList<String>   names = new ArrayList<String>();
        StringBuilder       imageBuilder = new StringBuilder();

        for( int i = 0; i< mImageViews.length; i++){
            if (mImgPath[i] != null) {
                paths.add(mImgPath[i].path);
                names.add(mImgPath[i].name);
            }
        }

        if ( paths.size() > 0) {
            imageBuilder.append("picPaths=").append(Utils.encode(Utils.arrayToStrWithComma(paths)))
                    .append("&picNames=")
                    .append(Utils.encode(Utils.arrayToStrWithComma(names)));
        }

        return imageBuilder.toString();
    }

    /**
     * Builds the attachment pair only when the slot is filled. By this point path holds the server
     * path returned by the upload, or the original http path.
     */
    private String collectAttach() {
        StringBuilder       imageBuilder = new StringBuilder();

        if (mFilePath != null) {
            imageBuilder.append("attachmentPaths=")
                    .append(Utils.encode(mFilePath.path))
                    .append("&attachmentNames=")
                    .append(Utils.encode(mFilePath.name));
        }

        return imageBuilder.toString();
    }

    /**
     * Same as collectAttach for the video, under the mediaPath and mediaName keys.
     */
    private String collectVideo() {
        StringBuilder       imageBuilder = new StringBuilder();

        if (mVideoPath != null) {
            imageBuilder.append("mediaPath=")
                    .append(Utils.encode(mVideoPath.path))
                    .append("&mediaName=")
                    .append(Utils.encode(mVideoPath.name));
        }

        return imageBuilder.toString();
    }

    /**
     * Handler callback named by string in checkImageView. arg1 equal to 1 with a "success" message
     * continues the chain; any other outcome only dismisses the dialog, leaving the already
     * uploaded items marked so a retry skips them.
     */
    public void onApiUploadImage(Message msg) {
        if (msg.arg1 == 1){
            UploadResult uploadResult = (UploadResult) msg.obj;

            if ("success".equals(uploadResult.message)) {
                // Replacing the local path with the upload path and marking 999L means the next
                // checkImageView pass skips this slot, and collectImage sends the server path.
                mImgPath[imgUploadIndex].path = uploadResult.uploadPath;
                mImgPath[imgUploadIndex].addTime = 999L;
                checkImageView();
            } else {
                if (waitDialog != null) {
                    waitDialog.dismiss();
                }
            }

        } else if (waitDialog != null) {
            waitDialog.dismiss();
        }
    }

    /**
     * Handles the attachment upload result the same way: on success it rewrites the path, marks
     * the item and re-enters checkAttach, which then moves on to the video.
     */
    public void onApiUploadAttach(Message msg) {
        if (msg.arg1 == 1){
            UploadResult uploadResult = (UploadResult) msg.obj;

            if ("success".equals(uploadResult.message)) {
                mFilePath.path = uploadResult.uploadPath;
                mFilePath.addTime = 999L;
                checkAttach();
            } else {
                if (waitDialog != null) {
                    waitDialog.dismiss();
                }
            }

        } else if (waitDialog != null) {
            waitDialog.dismiss();
        }
    }

    /**
     * Handles the video upload result; on success it re-enters checkVideo, which then moves on to
     * the images.
     */
    public void onApiUploadVideo(Message msg) {
        if (msg.arg1 == 1){
            UploadResult uploadResult = (UploadResult) msg.obj;

            if ("success".equals(uploadResult.message)) {
                mVideoPath.path = uploadResult.uploadPath;
                mVideoPath.addTime = 999L;
                checkVideo();
            } else {
                if (waitDialog != null) {
                    waitDialog.dismiss();
                }
            }

        } else if (waitDialog != null) {
            waitDialog.dismiss();
        }
    }

    /**
     * Final result of save or update. Only a "success" message closes the screen; an error keeps
     * the form open so the user can save again.
     */
    public void onApiUploadResult(Message msg) {
        if (msg.arg1 == 1){
            UploadResult uploadResult = (UploadResult) msg.obj;

            if ("success".equals(uploadResult.message)){
                Toast.makeText(this, "创建成功", Toast.LENGTH_LONG).show();
                // Result code 1 tells the caller that a record was created or updated.
                setResult(1);
                finish();
            } else {
                Toast.makeText(this, "创建错误", Toast.LENGTH_LONG).show();
            }

        }

        // Runs in every case, including after finish, so the dialog never outlives the request.
        if (waitDialog != null) {
            waitDialog.dismiss();
        }
    }

    /**
     * Records the tapped slot from its tag, limits the shared ImagePicker singleton to one image
     * and opens the picker grid. The result is placed in that slot in onActivityResult.
     */
    private View.OnClickListener onImageSelectLister = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mImageIndex = (Integer)v.getTag();
            // The limit is set on the global ImagePicker instance, so it also affects any other
            // picker use until it is changed.
            ImagePicker.getInstance().setSelectLimit(1);

            Intent intent = new Intent(ProjectEditActivity.this, ImageGridActivity.class);
            startActivityForResult(intent, REQUEST_CODE_SELECT);
        }
    };

    /**
     * Opens a chooser for any openable content type. When no app can handle it, the
     * ActivityNotFoundException is caught and a toast is shown instead.
     */
    private View.OnClickListener onFileSelectLister = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);

            try {
                startActivityForResult(
                        Intent.createChooser(intent, "Select a File to Upload"),
                        FILE_SELECT_CODE);
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(ProjectEditActivity.this, "Please install a File Manager.",
                        Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Same as the file picker but restricted to video types, with results routed by
     * VIDEO_SELECT_CODE.
     */
    private View.OnClickListener onVideoSelectLister = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("video/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);

            try {
                startActivityForResult(
                        Intent.createChooser(intent, "Select a Video to Upload"),
                        VIDEO_SELECT_CODE);
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(ProjectEditActivity.this, "Please install a File Manager.",
                        Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Used only on page kind 2, where three fields act as pickers: plan type, completion state and
     * deadline. The view identity decides which chooser opens.
     */
    private View.OnClickListener onSelectedListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(view.equals(mFinishTimeView)){
                showWorkDialog();
            }else if(view.equals(mBangfuTargetView)){
                showFinishDialog();
            }else if(view.equals(mInfoView)){
                TimeSelector.showTimeSelector(ProjectEditActivity.this, new TimeSelector.OnTimeSelector() {
                    @Override
                    public void onTime(String time) {
                        mInfoView.setText(time);
                    }
                });
            }
        }
    };

    /**
     * Routes picker results by request code. A picked image replaces the tapped slot, while a
     * picked file or video creates a new item holding the local path and file name, with addTime
     * unset, so the next save uploads it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ( requestCode == REQUEST_CODE_SELECT) {
            if ( data != null) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                if (images != null) {
                    // Only the first returned image is used, which matches the select limit of
                    // one. The slot comes from mImageIndex set by the last slot tap.
                    mImgPath[mImageIndex] = images.get(0);
                    refreshImage();
                }
            }
        } else if (requestCode == FILE_SELECT_CODE && data != null) {
            Uri uri = data.getData();
            String      path = null;

            // A file URI supplies its path directly, and any other scheme is resolved through
            // ContentUriUtil. getScheme is assumed non-null here.
            if (uri.getScheme().equals("file")) {
                path = uri.getPath().replace("file://","");
            } else {
                path = ContentUriUtil.getPath(this, uri);
            }

            // File is used only to take the last path segment as the display and upload name.
            File        file = new File(path);
            mFilePath = new ImageItem();
            mFilePath.path = path;
            mFilePath.name = file.getName();
            refreshFile();
        } else if (requestCode == VIDEO_SELECT_CODE && data != null) {
            Uri uri = data.getData();
            String      path = null;

            if (uri.getScheme().equals("file")) {
                path = uri.getPath().replace("file://","");
            } else {
                path = ContentUriUtil.getPath(this, uri);
            }

            File        file = new File(path);
            mVideoPath = new ImageItem();
            mVideoPath.path = path;
            mVideoPath.name = file.getName();
            refreshFile();
        }
    }

    /**
     * Redraws every filled slot. Remote paths go through Glide with an error placeholder, while
     * local paths are loaded directly from the file.
     */
    private void refreshImage() {
        for (int i = 0; i < mImgPath.length; i++) {
            if (mImgPath[i] != null) {
                if ( mImgPath[i].path.startsWith("http") ) {
                    Glide.with(this)
                            .load(mImgPath[i].path)
                            .placeholder(R.mipmap.load_error_2)
                            .error(R.mipmap.load_error_2)
                            .into(mImageViews[i]);
                } else {
                    mImageViews[i].setImageURI(Uri.fromFile(new File(mImgPath[i].path)));
                }
            }
        }
    }


    /**
     * Shows the generic attachment icon for each filled slot; there is no preview for files or
     * videos.
     */
    private void refreshFile() {
        if (mFilePath != null) {
            mFileImageView.setImageDrawable(getDrawable(R.mipmap.attach13));
        }

        if (mVideoPath != null) {
            mVideoImageView.setImageDrawable(getDrawable(R.mipmap.attach13));
        }
    }

    /**
     * Resolves a content URI to a file path by reading the MediaStore DATA column of the first
     * row. It returns null when the query yields no cursor or no rows, and always closes the
     * cursor it opened.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String      res = null;
        // Read the file path column for the content URI
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = this.getContentResolver().query(contentUri, proj, null, null, null );

        if (cursor != null) {
            if( cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow( MediaStore.Images.Media.DATA );
                res = cursor.getString( column_index );
            }
            cursor.close();
        }

        return res;
    }

    /**
     * Builds a fresh three-item list dialog of plan types. Choosing an item writes its text into
     * mFinishTimeView, which saveProject sends as "type".
     */
    private void showWorkDialog() {
        adapter = new ArrayAdapter<>(this,R.layout.item_dialog);
        adapter.add("工作日报");
        adapter.add("工作周报");
        adapter.add("工作月报");
        mCustomDialog = new CustomDialog(this) {
            @Override
            public void initViews() {
                ListView mListView = (ListView) findViewById(R.id.lv_dialog);
                mListView.setAdapter(adapter);
                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // Reads the adapter field, not a local copy, so it relies on no other
                        // dialog having replaced the field while this one is open.
                        mFinishTimeView.setText(adapter.getItem(i));
                        closeDialog();
                    }
                });
            }
        };
        mCustomDialog.show();
    }

    /**
     * Two-item list dialog for the completion state. The chosen text goes into mBangfuTargetView,
     * which saveProject sends as "workStatus" for page kind 2.
     */
    private void showFinishDialog() {
        adapter = new ArrayAdapter<>(this,R.layout.item_dialog);
        adapter.add("未完成");
        adapter.add("已完成");
        mCustomDialog = new CustomDialog(this) {
            @Override
            public void initViews() {
                ListView mListView = (ListView) findViewById(R.id.lv_dialog);
                mListView.setAdapter(adapter);
                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        mBangfuTargetView.setText(adapter.getItem(i));
                        closeDialog();
                    }
                });
            }
        };
        mCustomDialog.show();
    }
}
