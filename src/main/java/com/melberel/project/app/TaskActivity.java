/*
 * Shows a paged, pull-to-refresh list of tasks or applications and routes taps on its rows to
 * detail, edit, reply and delete flows. The stored user role and the incoming page module pick one
 * of four list kinds, kept in pageType and adapterId. A user whose role contains "3" first picks
 * between two kinds in a dialog. Each server call passes mApiHandler and the name of a public
 * method here, and that method gets the result as a Message, acting only when arg1 is 1. Fetched
 * pages land in dataSource, which every row callback indexes by position, while pageNo,
 * isRequesting and the tracker keep page loading in step.
 */
package com.melberel.project.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.baoyz.widget.PullRefreshLayout;
import com.fenvero.project.demo.R;
import com.melberel.project.api.Api;
import com.melberel.project.api.TaskDetails;
import com.melberel.project.api.TaskList;
import com.melberel.project.api.UploadResult;
import com.melberel.project.app.adapter.ProjectAdapter;
import com.melberel.project.app.adapter.TaskAdapter;
import com.melberel.project.base.BaseTitleActivity;
import com.melberel.project.utils.SharedPrefUtils;
import com.melberel.project.widget.CustomDialog;
import com.melberel.project.widget.OnPageListener;
import com.melberel.project.widget.ViewPageTracker;

import java.util.ArrayList;

public class TaskActivity  extends BaseTitleActivity{
    private int role = -1;//2, 3 or 4, taken from the stored user role
    /**
     * Read from the "pagemodule" extra; 0 selects the task lists (types 5 and 7), any other value
     * the application lists (types 6 and 8), and it is forwarded to other screens under
     * "pageModule" or "pagemodule".
     */
    private int pageModule = 0;
    /**
     * Handed to TaskAdapter when a first page arrives; start sets it to 0, 2, 3 or 4 alongside
     * pageType.
     */
    private int adapterId = 0;
    private boolean editable = true;
    private ListView mListView = null;
    /**
     * List kind sent with every list, detail, reply and delete call; it stays 5 when the stored
     * role contains none of 2, 3 or 4, in which case the first kind is requested without a title
     * change.
     */
    private int pageType = 5;
    /**
     * Page of the latest list request; 0 makes onApiUpdateTasks replace the list, anything higher
     * makes it append.
     */
    private int pageNo = 0;
    private PullRefreshLayout pullRefreshLayout = null;
    /**
     * Rows in list order; positions from adapter callbacks index into it, so it must stay the same
     * list object given to taskAdapter.
     */
    private ArrayList<TaskList.TaskInfo> dataSource = new ArrayList<>();
    /**
     * True from each list request until onApiUpdateTasks runs, and reported to the tracker through
     * onPageListener; it starts true because start issues the first request.
     */
    private boolean isRequesting = true;
    private ArrayAdapter<String> adapter = null;
    private CustomDialog mCustomDialog = null;
    private TaskAdapter taskAdapter;
    private ViewPageTracker tracker;
    /**
     * A role containing "3" is resolved by the dialog before any list is requested, while any
     * other role goes straight to start; for example "[3]" opens the dialog and "[2]" loads
     * pageType 5 or 6.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageModule = getIntent().getIntExtra("pagemodule", 0);
        String myRole = SharedPrefUtils.getString("user_role", "");
        if(myRole.indexOf("3") != -1){
            setScreenTitle("");
            showModuleDialog();
        }else{
            start(myRole);
        }
    }

    /**
     * Entries depend on pageModule; position 0 behaves like role 2 and any other position like
     * role 4, so the first entry leads to pageType 5 or 6 and the second to 7 or 8.
     */
    private void showModuleDialog(){
        adapter = new ArrayAdapter<String>(this,R.layout.item_dialog);
        if(pageModule == 0){
            adapter.add("任务下达");
            adapter.add("接收任务");
        }else{
            adapter.add("审批列表");
            adapter.add("申请列表");
        }
        mCustomDialog = new CustomDialog(this) {
            @Override
            public void initViews() {
                // This local ListView belongs to the dialog layout and is separate from the
                // activity's mListView field.
                ListView mListView = (ListView)findViewById(R.id.lv_dialog);
                mListView.setAdapter(adapter);
                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if(position == 0){
                            start("[2]");
                        }else{
                            start("[4]");
                        }
                        closeDialog();
                    }
                });
            }
        };
        mCustomDialog.show();
    }

    /**
     * Roles are matched by substring and checked in the order 2, 3, 4, so "[2,4]" is treated as
     * role 2; role 2 maps module 0 to type 5 and others to 6, role 4 maps module 0 to type 7 and
     * others to 8.
     */
    private void start(String myRole){
        if(myRole.indexOf("2") != -1){
            role = 2;
            if(pageModule == 0){
                setScreenTitle("任务下达");
                setMenuText("+新建");
                adapterId = 0;
                pageType = 5;
            }else{
                setScreenTitle("审批列表");
                setMenuText("");
                adapterId = 2;
                pageType = 6;
            }
        }else if(myRole.indexOf("3") != -1){
            role = 3;
        }else if(myRole.indexOf("4") != -1){
            role = 4;
            if(pageModule == 0){
                setScreenTitle("接收任务");
                setMenuText("");
                adapterId = 3;
                pageType = 7;
            }else{
                setScreenTitle("申请列表");
                setMenuText("新建+");
                adapterId = 4;
                pageType = 8;
            }
        }
        // First request always uses pageNo 0, so onApiUpdateTasks builds the adapter from its
        // answer.
        Api.getProjectList(pageType, pageNo, TaskList.class, mApiHandler, "onApiUpdateTasks");
        // Set for every list kind, including those whose menu text is empty; request code 1 lets
        // onActivityResult refresh when the editor returns.
        getTextMenu().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TaskActivity.this,TaskEditActivity.class);
                intent.putExtra("pageModule", pageModule);
                startActivityForResult(intent, 1);
            }
        });
    }

    /**
     * Creates the tracker and pull layout that the refresh, paging and result code later use, so
     * those paths need this view built first.
     */
    @Override
    protected View  initContentView(){
        View view = getLayoutInflater().inflate(R.layout.activity_listview, null);
        pullRefreshLayout = (PullRefreshLayout)view.findViewById(R.id.swipeRefreshLayout);
        pullRefreshLayout.setRefreshStyle(PullRefreshLayout.STYLE_MATERIAL);
        pullRefreshLayout.setOnRefreshListener(onRefreshListener);
        mListView = (ListView)view.findViewById(R.id.listview);
        tracker = new ViewPageTracker(onPageListener);
        mListView.setOnScrollListener(tracker);
        return view;
    }

    private PullRefreshLayout.OnRefreshListener onRefreshListener = new PullRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Resetting the tracker's page and end flag lets scrolling load further pages again
            // after an earlier empty page stopped it.
            pageNo = 0;
            tracker.setmPage(0);
            tracker.setPageEnd(false);
            isRequesting = true;
            Api.getProjectList(pageType, pageNo, TaskList.class, mApiHandler, "onApiUpdateTasks");
        }
    };
    /**
     * Scroll paging: the page number from the tracker is stored in pageNo so that onApiUpdateTasks
     * appends rather than replaces.
     */
    private OnPageListener onPageListener = new OnPageListener() {
        @Override
        public void onPageStart(int pageNo) {
            TaskActivity.this.pageNo = pageNo;
            Api.getProjectList(pageType, pageNo, TaskList.class, mApiHandler, "onApiUpdateTasks");
            isRequesting = true;
        }
        @Override
        public boolean isRequesting() {
            return isRequesting;
        }

        @Override
        public void onScrollY(float scrolly) {
        }

        @Override
        public void onChildVisible(int visible) {
        }
   };
    /**
     * Handles every list request, each naming it by the string "onApiUpdateTasks", so its name and
     * public signature must match that string. Page 0 replaces the rows and builds a fresh adapter
     * with the current adapterId and listeners; later pages append through the adapter made by the
     * last first-page answer, and an empty later page shows a notice and marks the end.
     */
    public void onApiUpdateTasks(Message msg){
        if(msg.arg1 == 1){
            TaskList result = (TaskList)msg.obj;
            if(pageNo == 0){
                dataSource.clear();
                dataSource.addAll(result.dataList);
                taskAdapter = new TaskAdapter(this, adapterId);
                taskAdapter.setDataSource(dataSource);
                taskAdapter.setTaskClickListener(taskClickListener);
                taskAdapter.setOnMenuClickListener(onMenuClickListener);
                mListView.setAdapter(taskAdapter);
                taskAdapter.notifyDataSetChanged();
            }else {
                if(result.dataList.size() < 1){
                    Toast.makeText(this, "加载完毕", Toast.LENGTH_SHORT).show();
                    tracker.setPageEnd(true);
                }else {
                    dataSource.addAll(result.dataList);
                    taskAdapter.notifyDataSetChanged();
                }
            }
        }
        // Runs on failure too, so a failed request still frees paging and stops the refresh
        // spinner.
        isRequesting = false;
        pullRefreshLayout.setRefreshing(false);
    }

    private TaskAdapter.OnTaskClickListener taskClickListener = new TaskAdapter.OnTaskClickListener(){
        @Override
        public void onReplyClick(int position) {
            TaskList.TaskInfo task = dataSource.get(position);
            Intent intent = new Intent(TaskActivity.this, ReplyActivity.class);
            intent.putExtra("asid", task.asid);
            TaskActivity.this.startActivity(intent);
        }

        @Override
        public void onItemClick(int position) {
            // For example, a pageType 7 row with asid 5 gives pid "5", and pageType 6 or 8 uses
            // applicationId instead; any other type leaves pid empty.
            String pid = "";
            if(pageType == 5 || pageType == 7){
                pid = ""+dataSource.get(position).asid;
            }else if(pageType == 6 || pageType == 8){
                pid = ""+dataSource.get(position).applicationId;
            }
            Api.getProject(pageType, pid, TaskDetails.class, mApiHandler, "onApiViewResult");
        }

        @Override
        public void onHandleTask(int position) {
            // Module 1, type 6: applicationStatus false opens the editor with the row itself, true
            // fetches details for onApiHandleReplyResult; other module 1 types fetch for
            // onApiHandleResult. Module 0: responseState 0 opens the editor directly, otherwise
            // details are fetched by asreid for onApiModifyResult.
            if(pageModule == 1){
                if(pageType == 6){
                    if(!dataSource.get(position).applicationStatus){
                        Intent intent = new Intent(TaskActivity.this, TaskEditActivity.class);
                        intent.putExtra("isreply",true);
                        intent.putExtra("from", 1);
                        intent.putExtra("pageModule", pageModule);
                        intent.putExtra("taskinfo", dataSource.get(position));
                        startActivity(intent);
                    }else {
                        Api.getReplyProject(pageType, ""+dataSource.get(position).applicationId, TaskDetails.class, mApiHandler, "onApiHandleReplyResult");
                    }
                }else {
                    Api.getReplyProject(pageType, ""+dataSource.get(position).applicationId, TaskDetails.class, mApiHandler, "onApiHandleResult");
                }
            }else if(dataSource.get(position).responseState == 0){
                Intent intent = new Intent(TaskActivity.this, TaskEditActivity.class);
                intent.putExtra("isreply",true);
                intent.putExtra("from", 1);
                intent.putExtra("pageModule", pageModule);
                intent.putExtra("taskinfo", dataSource.get(position));
                startActivity(intent);
            }else {
                Api.getReplyProject(pageType, ""+dataSource.get(position).asreid, TaskDetails.class, mApiHandler, "onApiModifyResult");
            }
        }
    };
    /**
     * Set only by onEditClick outside module 0; onApiEditResult writes it into the fetched task
     * info, so in module 0 that info receives the value last stored here, 0 at first.
     */
    private int editApplicationId = 0;
    private ProjectAdapter.OnMenuClickListener onMenuClickListener = new ProjectAdapter.OnMenuClickListener() {
        @Override
        public void onEditClick(int position) {
            // Module 0 rows are identified by asid and the others by applicationId, the same split
            // onDeleteClick uses.
            if(pageModule == 0){
                Api.getProject(pageType, ""+dataSource.get(position).asid, TaskDetails.class, mApiHandler, "onApiEditResult");
            }else{
                editApplicationId = dataSource.get(position).applicationId;
                Api.getProject(pageType, ""+dataSource.get(position).applicationId, TaskDetails.class, mApiHandler, "onApiEditResult");
            }
        }

        @Override
        public void onDeleteClick(int position) {
            if(pageModule == 0){
                Api.deleteProject(pageType, ""+dataSource.get(position).asid, UploadResult.class, mApiHandler, "onApiDeleteResult");
            }else{
                Api.deleteProject(pageType, ""+dataSource.get(position).applicationId, UploadResult.class, mApiHandler, "onApiDeleteResult");
            }
        }

        @Override
        public void onItemClick(int position) {

        }
    };

    /**
     * Same reset as a pull refresh, used after a delete and when the editor reports a change.
     */
    private void refresh(){
        pageNo = 0;
        tracker.setmPage(0);
        tracker.setPageEnd(false);
        isRequesting = true;
        Api.getProjectList(pageType, pageNo, TaskList.class, mApiHandler, "onApiUpdateTasks");
    }

    /**
     * Only a message of "success" or "true" counts as deleted; any other reply or a failed call
     * leaves the list as it is and shows nothing.
     */
    public void onApiDeleteResult(Message msg){
        if(msg.arg1 == 1){
            UploadResult result = (UploadResult)msg.obj;
            if("success".equals(result.message) || "true".equals(result.message)) {
                Toast.makeText(this, "删除成功", Toast.LENGTH_LONG).show();
                refresh();
            }
        }
    }

    /**
     * Opens the editor for a result with request code 1, so saving there can trigger a refresh
     * here.
     */
    public void onApiEditResult(Message msg){
        if(msg.arg1 == 1){
            TaskDetails result = (TaskDetails)msg.obj;
            if("success".equals(result.message) || "true".equals(result.message)) {
                result.taskInfo.applicationId = editApplicationId;
                Intent intent = new Intent(TaskActivity.this,TaskEditActivity.class);
                intent.putExtra("pageModule",pageModule);
                intent.putExtra("taskinfo",result.taskInfo);
                intent.putExtra("from", 1);
                startActivityForResult(intent, 1);
            }
        }
    }

    /**
     * Reached from onHandleTask for application kinds other than 6; pageType 8 also adds the
     * "isreplay" extra.
     */
    public void onApiHandleResult(Message msg){
        if(msg.arg1 == 1){
            TaskDetails result = (TaskDetails)msg.obj;
            Intent intent = new Intent(TaskActivity.this,TaskDetailsActivity.class);
            intent.putExtra("taskinfo", result.taskInfo);
            if(pageType == 8){
                intent.putExtra("isreplay", true);
            }
            intent.putExtra("pagemodule",pageModule);
            startActivity(intent);
        }
    }

    /**
     * Reached for pageType 6 rows whose applicationStatus is true.
     */
    public void onApiHandleReplyResult(Message msg){
        if(msg.arg1 == 1){
            TaskDetails result = (TaskDetails)msg.obj;
            Intent intent = new Intent(TaskActivity.this,TaskEditActivity.class);
            intent.putExtra("isreply",true);
            intent.putExtra("from", 1);
            intent.putExtra("pageModule", pageModule);
            intent.putExtra("taskinfo",result.taskInfo);
            startActivity(intent);
        }
    }

    /**
     * Reached from a row tap through taskClickListener.onItemClick.
     */
    public void onApiViewResult(Message msg){
        if(msg.arg1 == 1){
            TaskDetails result = (TaskDetails)msg.obj;
            Intent intent = new Intent(TaskActivity.this,TaskDetailsActivity.class);
            intent.putExtra("taskinfo",result.taskInfo);
            intent.putExtra("pagemodule",pageModule);
            startActivity(intent);
        }
    }

    /**
     * Reached in module 0 for rows whose responseState is not 0, with details fetched by asreid.
     */
    public void onApiModifyResult(Message msg){
        if(msg.arg1 == 1){
            TaskDetails result = (TaskDetails)msg.obj;
            Intent intent = new Intent(TaskActivity.this,TaskEditActivity.class);
            intent.putExtra("isreply",true);
            intent.putExtra("from", 1);
            intent.putExtra("pageModule",pageModule);
            intent.putExtra("taskinfo",result.taskInfo);
            startActivity(intent);
        }
    }

    /**
     * Only request code 1 with result code 1 refreshes; reply editors opened with startActivity
     * never report back here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == 1){
            refresh();
        }
    }
}
