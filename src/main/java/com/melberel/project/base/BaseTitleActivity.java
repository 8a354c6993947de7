/*
 * Base activity that owns a shared title bar and content frame. Subclasses supply their body
 * through initContentView, which onCreate calls once, adding the result to the frame when it is
 * not null. The bar shows either a title or a two-tab strip, switched by setScreenTitle and
 * showTabContainer. A tab click selects that tab, restyles both buttons and reports index 0 or 1
 * to the listener given to setOnMainTabChangeListener. API replies reach subclass methods by name
 * through mApiHandler, as in the other base classes.
 */
package com.melberel.project.base;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvero.project.demo.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class BaseTitleActivity extends AppCompatActivity {

    /**
     * Open to subclasses; this class only looks it up.
     */
    protected FrameLayout mVideoContainer;
    protected FrameLayout mContentLayout;
    private LinearLayout mMainTabContainer;
    private TextView mLeftBtn;
    private TextView mRightBtn;
    private TextView mTitleView;
    private ImageView mBackView;
    private ImageView mMenuView;
    private TextView mMenuTextView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout must be set before the findViewById calls below, or they would return null.
        setContentView(R.layout.activity_base_title);
        mTitleView = (TextView)findViewById(R.id.main_title_text);
        mMenuView = (ImageView)findViewById(R.id.main_title_menu);
        mMenuTextView = (TextView)findViewById(R.id.main_title_menu_text);
        mBackView = (ImageView)findViewById(R.id.back);
        mVideoContainer = (FrameLayout)findViewById(R.id.videoContainer);
        mMainTabContainer = (LinearLayout)findViewById(R.id.main_tab_container);
        mLeftBtn = (TextView)findViewById(R.id.main_tab_login);
        mRightBtn = (TextView)findViewById(R.id.main_tab_reg);
        mLeftBtn.setOnClickListener(onClickListener);
        mRightBtn.setOnClickListener(onClickListener);

        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mContentLayout = (FrameLayout)findViewById(R.id.main_content_container);
        // This runs inside super.onCreate, so a subclass's initContentView runs before the rest of
        // that subclass's own onCreate.
        View view = initContentView();
        if(view != null){
            mContentLayout.addView(view);
        }
    }

    protected abstract View initContentView();

    public void showTabContainer(){
        mTitleView.setVisibility(View.GONE);
        mMainTabContainer.setVisibility(View.VISIBLE);
    }

    public void setScreenTitle(String title){
        mTitleView.setText(title);
        mTitleView.setVisibility(View.VISIBLE);
        mMainTabContainer.setVisibility(View.GONE);
    }

    public void setCurrentTab(int index){
        // Any index other than 0 selects the right tab; for example, 2 acts like 1.
        if(index == 0){
            mLeftBtn.setSelected(true);
            mRightBtn.setSelected(false);
            // The unselected button gets a fully transparent background, so only the selected one
            // shows its drawable.
            mRightBtn.setBackgroundColor(Color.parseColor("#00000000"));
            mLeftBtn.setBackgroundResource(R.drawable.main_tab_btn_login_selected);
        } else {
            mLeftBtn.setSelected(false);
            mRightBtn.setSelected(true);
            mLeftBtn.setBackgroundColor(Color.parseColor("#00000000"));
            mRightBtn.setBackgroundResource(R.drawable.main_tab_btn_reg_selected);
        }
    }

    public void setMenu(int resId){
        mMenuView.setVisibility(View.VISIBLE);
        // resId must be a drawable resource; the icon stays hidden until this is first called.
        mMenuView.setImageDrawable(getResources().getDrawable(resId));
    }

    public void setMenuText(String text){
        mMenuTextView.setVisibility(View.VISIBLE);
        mMenuTextView.setText(text);
    }

    public ImageView getMenu(){
        return mMenuView;
    }

    public TextView getTextMenu(){
        return mMenuTextView;
    }

    public void setOnMainTabChangeListener(OnMainTabChangeListener listener){
        onMainTabChangeListener = listener;
    }

    /**
     * Stays null until setOnMainTabChangeListener is called.
     */
    private OnMainTabChangeListener onMainTabChangeListener = null;

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.main_tab_login:
                    // The buttons are restyled first, then the listener is told the new index.
                    setCurrentTab(0);
                    onMainTabChangeListener.onTabChange(0);
                    break;
                case R.id.main_tab_reg:
                    setCurrentTab(1);
                    onMainTabChangeListener.onTabChange(1);

                    break;
            }
        }
    };

    public interface OnMainTabChangeListener {
        void onTabChange(int index);
    }

    protected Handler mApiHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            handleApiMessage(msg);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mApiHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Uses the same name-based dispatch as BaseActivity, looking up a public method on the
     * concrete subclass that takes one Message.
     */
    private void handleApiMessage(Message message){
        String callbackMethod = message.getData().getString("callback");
        try {
            Method method = this.getClass().getMethod(callbackMethod, Message.class);
            method.invoke(this, message);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            // The toast comes after the callback, so the callback still handles the -2 reply
            // first.
            if(message.arg1 == -2){
                Toast.makeText(this, "网络链接错误", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
