/*
 * Hosts the app's main screen, where two bottom buttons switch between a MainFragment and a
 * MineFragment by showing one and hiding the other. During creation it also starts an update
 * check, posts a permission check to run two seconds later, clears DataCache once per install
 * flag, and registers a push alias made from the stored user id. Fragments are created lazily and
 * added to the manager only once. After that, lastFrg and currentIndex track which one is visible.
 * The update reply and the alias retries come back through handler messages, not through direct
 * calls.
 */
package com.melberel.project.app;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.fenvero.project.demo.R;
import com.melberel.project.api.Api;
import com.melberel.project.api.UpdateInfo;
import com.melberel.project.app.fragments.MainFragment;
import com.melberel.project.app.fragments.MineFragment;
import com.melberel.project.base.BaseActivity;
import com.melberel.project.utils.DataCache;
import com.melberel.project.utils.SharedPrefUtils;
import com.melberel.project.widget.BottomButton;
import com.melberel.project.widget.CommonDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Set;

public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The tab fragments are made anew below, so the manager is not to restore the old ones
        // under them after a rotation or a process restore.
        if (savedInstanceState != null) {
            savedInstanceState.remove("android:support:fragments");
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initStatus();

        // Fills the two button slots from the container's children. Any BottomButton at child
        // position 2 or later is clamped into slot 1. For example, a BottomButton at child 2
        // overwrites slot 1 and gets tag 1. Each button's tag holds its slot index, so the click
        // listener can read it back.
        LinearLayout btnContainer = (LinearLayout) findViewById(R.id.main_bottom_btns);
        for (int i = 0; i < btnContainer.getChildCount(); i++) {
            View view = btnContainer.getChildAt(i);
            if (view instanceof BottomButton) {
                int index = i;
                if (index > 1) {
                    index = 1;
                }
                mBottomButtons[index] = (BottomButton) btnContainer.getChildAt(i);
                mBottomButtons[index].setTag(index);
                mBottomButtons[index].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int position = (int) view.getTag();
                        // Clicking the button that is already active does nothing, so the fragment
                        // is not hidden and shown again.
                        if (position != currentIndex) {
                            setPosition(position);
                        }
                    }
                });
            }
        }
        // Relies on the loop above having filled both slots, because setPosition calls setActive
        // on every slot.
        setPosition(0);

        // The reply is routed to onApiUpdateInfo, which is named here as a string.
        Api.getUpdate(UpdateInfo.class, mApiHandler, "onApiUpdateInfo");

        // The message's what value is 1, but permissionHandler ignores it. Only the 2000 ms delay
        // matters: it lets the check run after the screen is up.
        permissionHandler.sendEmptyMessageDelayed(1, 2000);

        //处理缓存
        boolean hasHandle = SharedPrefUtils.getBoolean("handle_1.0.2", false);
        if (!hasHandle) {
            DataCache.clearCache();
            SharedPrefUtils.setBoolean("handle_1.0.2", true);
        }

        setAlias();
    }

    /**
     * Created lazily by getFragment and reused afterwards, so switching tabs keeps the same
     * instance and its state.
     */
    private MainFragment mMainFragment = null;
    private BottomButton[] mBottomButtons = new BottomButton[2];

    /**
     * Records the index before swapping fragments, so the click listener's comparison sees the new
     * tab. Exactly one slot ends up active.
     */
    public void setPosition(int p) {
        currentIndex = p;
        for (int i = 0; i < mBottomButtons.length; i++) {
            if (i == p) {
                mBottomButtons[i].setActive(true);
            } else {
                mBottomButtons[i].setActive(false);
            }
        }
        replaceFragment(p);
    }

    /**
     * The fragment currently shown. It is null until the first replaceFragment call, and
     * replaceFragment uses it to decide whether a hide/show transaction is needed.
     */
    private Fragment lastFrg = null;
    private int currentIndex = 0;

    /**
     * Returns the cached fragment for slot 0 or 1 and creates it on first use. Any other index
     * returns null.
     */
    private Fragment getFragment(int index) {
        Fragment mFragment = null;
        if (index == 0) {
            if (mMainFragment == null) {
                mMainFragment = new MainFragment();
            }
            mFragment = mMainFragment;
        } else if (index == 1) {
            if (mMineFragment == null) {
                mMineFragment = new MineFragment();
            }
            mFragment = mMineFragment;
        }
        return mFragment;
    }

    /**
     * Adds the fragment only if the manager does not list it yet; a null list is treated as empty.
     * On the first call lastFrg is null, so only the add happens. On later calls the previous
     * fragment is hidden and the current one is shown. Hide and show do not move fragments through
     * their lifecycle, so onPause and onResume are called directly. onResume is skipped for a
     * fragment that was just added, because the add transaction drives its lifecycle itself.
     */
    private void replaceFragment(int index) {
        Fragment curFragment = getFragment(index);
        boolean isNewAdd = false;
        List<Fragment> frgs = getSupportFragmentManager().getFragments();
        if (frgs == null || !frgs.contains(curFragment)) {
            getSupportFragmentManager().beginTransaction().add(R.id.main_content_fragments, curFragment).commit();
            isNewAdd = true;
        }
        if (lastFrg != null) {
            lastFrg.onPause();
            getSupportFragmentManager().beginTransaction().show(curFragment).hide(lastFrg).commit();
            if (!isNewAdd) {
                curFragment.onResume();
            }
        }
        lastFrg = curFragment;
    }


    /**
     * Only passes the result to super, which lets results meant for the hosted fragments reach
     * them.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }



    private MineFragment mMineFragment = null;

    /**
     * Acts only when arg1 is 1 and the reply's state is 0. The prompt is limited to once per day
     * by comparing the stored "warn_update_time" string with today's date formatted as yyyy-MM-dd.
     * If they are equal, nothing is shown. Otherwise the dialog opens and today's string is saved,
     * whichever button the user later taps.
     */
    public void onApiUpdateInfo(Message message) {
        if (message.arg1 == 1) {
            final UpdateInfo updateInfo = (UpdateInfo) message.obj;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String dateNowStr = sdf.format(new Date());
            if (updateInfo.state == 0) {
                String warn = SharedPrefUtils.getString("warn_update_time", "");
                if (!warn.equals(dateNowStr)) {
                    final CommonDialog loginAlertDialog = new CommonDialog(this);
                    loginAlertDialog.setTitle("有新的版本发布，是否升级？")
                            .setCancleBtn("取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    loginAlertDialog.dismiss();
                                }
                            }).setOkBtn("升级", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            loginAlertDialog.dismiss();
                            // Hands the update url to whatever app handles ACTION_VIEW for it.
                            Uri uri = Uri.parse(updateInfo.url);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        }
                    });
                    loginAlertDialog.show();
                    SharedPrefUtils.setString("warn_update_time", dateNowStr);
                }
            }
        }
    }

    //权限申请
    private static final int MY_PERMISSION_REQUEST_CODE = 10000;

    /**
     * Checks storage read, storage write and phone-call permission. If any is missing,
     * requestPermission asks for those three plus fine location.
     */
    private Handler permissionHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // check permission
            boolean isAllGranted = checkPermissionAllGranted(
                    new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.CALL_PHONE
                    }
            );

            if (isAllGranted) {
                return;
            }
            // request permission
            requestPermission();
        }
    };

    /**
     * Returns false at the first permission that is not granted. An empty array returns true.
     */
    private boolean checkPermissionAllGranted(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                // 只要有一个权限没有被授予, 则直接返回 false
                return false;
            }
        }
        return true;
    }

    /**
     * 权限申请
     */
    private void requestPermission() {
        //没有授权过
        ActivityCompat.requestPermissions(
                this,
                new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.CALL_PHONE
                },
                MY_PERMISSION_REQUEST_CODE
        );
    }

    /**
     * Only the request sent by requestPermission is handled. One denied result sends the user to
     * openAppDetails. An empty grantResults array leaves isAllGranted true, so the success toast
     * is shown.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == MY_PERMISSION_REQUEST_CODE) {
            boolean isAllGranted = true;
            // 判断是否所有的权限都已经授予了
            for (int grant : grantResults) {
                if (grant != PackageManager.PERMISSION_GRANTED) {
                    isAllGranted = false;
                    break;
                }
            }
            if (!isAllGranted) {
                // 提示用户应该去应用设置界面手动开启权限
                openAppDetails();
                return;
            }
            Toast.makeText(this, "权限已获得", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The intent targets this package's application details page in system settings. The flags
     * start that page in its own task and keep it out of history and recents.
     */
    private void openAppDetails() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("资本扶贫需要访问 “外部存储器”和“位置”，请到 “应用信息 -> 权限” 中授予！");
        builder.setPositiveButton("去手动授权", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse("package:" + getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                startActivity(intent);
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    /**
     * Log tag shared by the alias handler and the alias callback.
     */
    private static final String TAG = "JPush";

    /**
     * 设置Alias
     */
    private void setAlias() {
        // A user id of 0, the default when none is stored, means no alias can be set, so a toast
        // is shown and nothing is sent.
        int userId = SharedPrefUtils.getInt("user_id", 0);
        if (userId == 0) {
            Toast.makeText(MainActivity.this, "Alias为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // 调用 Handler 来异步设置别名
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, userId));
    }


    /**
     * The what value that mHandler dispatches to the push alias call. Any other value is only
     * logged.
     */
    private static final int MSG_SET_ALIAS = 1001;

    /**
     * Runs on the main thread. It receives both the first alias request and the delayed retries
     * posted by mAliasCallback.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SET_ALIAS:
                    String alias = String.valueOf(msg.obj);
                    JPushInterface.setAliasAndTags(getApplicationContext(), alias, null, mAliasCallback);
                    break;
                default:
                    Log.i(TAG, "Unhandled msg - " + msg.what);
            }
        }
    };

    /**
     * Code 0 means success and is only logged. Code 6002 re-posts the same alias after 1000 * 60 =
     * 60000 ms, and this repeats every time the same code comes back. Any other code is logged as
     * an error and not retried.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            switch (code) {
                case 0:
                    logs = "Set tag and alias success";
                    Log.i(TAG, logs);
                    break;

                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    Log.i(TAG, logs);
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
                    break;

                default:
                    logs = "Failed with errorCode = " + code;
                    Log.e(TAG, logs);
            }
        }
    };
}
