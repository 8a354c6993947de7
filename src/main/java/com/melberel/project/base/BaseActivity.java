/*
 * Base activity that hides the window title and turns API replies into calls on its own subclass
 * methods. Each Message sent to mApiHandler carries a method name under the "callback" key of its
 * data bundle. handleApiMessage finds a public method with that name taking one Message, invokes
 * it, and then shows a network-error toast when arg1 is -2.
 */
package com.melberel.project.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class BaseActivity extends AppCompatActivity {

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

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before any content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    protected void initStatus(){

    }

    private void handleApiMessage(Message message){
        String callbackMethod = message.getData().getString("callback");
        try {
            // getMethod finds only public methods, inherited ones included, so callbacks must be
            // public. A missing or null name ends in a catch block and is only printed.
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
            if(message.arg1 == -2){
                Toast.makeText(this, "网络链接错误", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
