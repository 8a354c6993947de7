/*
 * Base fragment that gives subclasses a plain mUiHandler for posting work to its thread and an
 * mApiHandler that dispatches replies by name. The "callback" string in each message's data
 * selects a public method taking a Message, which is invoked by reflection.
 */
package com.melberel.project.base;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class BaseFragment extends Fragment {

    protected Handler mUiHandler = new Handler();
    protected Handler mApiHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            handleApiMessage(msg);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        mApiHandler.removeCallbacksAndMessages(null);
    }

    private void handleApiMessage(Message message){
        String callbackMethod = message.getData().getString("callback");
        try {
            Method method = this.getClass().getMethod(callbackMethod, Message.class);
            method.invoke(this, message);
            // The callback runs before this toast, so it still sees arg1 of -2 first; any
            // exception, including one from the callback, is only printed.
            if(message.arg1 == -2){
                Toast.makeText(getActivity(), "网络链接错误", Toast.LENGTH_SHORT).show();
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
