/*
 * Receives push-service broadcasts and logs each one with its extras. When a notification is
 * tapped, it fetches the linked task and opens its details screen. Because the fetch is
 * asynchronous, the receiver keeps the Context in mContext and owns a Handler whose messages carry
 * a "callback" name. handleApiMessage looks that name up by reflection on this class and invokes
 * the match, so onApiViewResult must stay public and take one Message. Every other action is only
 * logged.
 */
package com.melberel.project.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.melberel.project.api.Api;
import com.melberel.project.api.TaskDetails;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 极光推送
 */
public class PushReceiver extends BroadcastReceiver
{
	private static final String TAG = "JPush";
	private Context mContext;
	private PendingResult mPendingResult;
	/**
	 * new Handler() binds to the constructing thread's Looper, and every message is dispatched by
	 * name through handleApiMessage.
	 */
	protected Handler mApiHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			handleApiMessage(msg);
		}
	};

	@Override
	public void onReceive(Context context, Intent intent)
	{
		try
		{
			// Kept for onApiViewResult, which runs later and needs a Context to start an activity.
			mContext = context;
			Bundle bundle = intent.getExtras();
			Log.i(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

			if("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction()))
			{
				String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
				Log.i(TAG, "[MyReceiver] 接收Registration Id : " + regId);

			}
			else if("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction()))
			{
				Log.i(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));

			}
			else if("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction()))
			{
				Log.i(TAG, "[MyReceiver] 接收到推送下来的通知");
				int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
				Log.i(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);

			}
			else if("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction()))
			{
				Log.i(TAG, "[MyReceiver] 用户点击打开了通知");
				// The extra holds a JSON object whose "asid" field identifies the task; optString
				// does not throw when the field is missing.
				String by = bundle.getString("cn.jpush.android.EXTRA");
				try
				{
					JSONObject json = new JSONObject(by);
					String tid = json.optString("asid");
					// The reply comes back through mApiHandler to onApiViewResult, which finishes the
					// broadcast kept open here so that the process lives until then.
					mPendingResult = goAsync();
					Api.getProject(7, tid, TaskDetails.class, mApiHandler, "onApiViewResult");
				}
				catch(JSONException e)
				{
					Log.e(TAG, "[MyReceiver] 通知的附加数据无效: " + by, e);
				}
			}
			else if("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction()))
			{
				Log.i(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));

			}
			else if("cn.jpush.android.intent.CONNECTION".equals(intent.getAction()))
			{
				intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
			}
			else
			{
				Log.i(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
			}
		}
		catch(Exception e)
		{
			Log.e(TAG, "[MyReceiver] onReceive failed", e);
		}

	}

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle)
	{
		StringBuilder sb = new StringBuilder();
		// The notification ID is an int and the connection flag a boolean, so each is read with
		// its typed getter. The EXTRA JSON is expanded one field per line, and every other value
		// is read as a string.
		for(String key : bundle.keySet())
		{
			if(key.equals("cn.jpush.android.NOTIFICATION_ID"))
			{
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			}
			else if(key.equals("cn.jpush.android.CONNECTION_CHANGE"))
			{
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			}
			else if(key.equals("cn.jpush.android.EXTRA"))
			{
				// An empty or absent EXTRA adds nothing to the log.
				if(TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA")))
				{
					continue;
				}

				try
				{
					JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
					Iterator<String> it = json.keys();

					while(it.hasNext())
					{
						String myKey = it.next().toString();
						sb.append("\nkey:" + key + ", value: [" + myKey + " - " + json.optString(myKey) + "]");
					}
				}
				catch(JSONException e)
				{

				}

			}
			else
			{
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

	private void handleApiMessage(Message msg)
	{
		String callback = msg.getData().getString("callback");
		try
		{
			// getMethod finds only public methods, inherited ones included, with this name and a
			// single Message parameter. A missing name throws NoSuchMethodException, which is
			// printed and otherwise ignored.
			Method method = getClass().getMethod(callback, Message.class);
			method.invoke(PushReceiver.this, msg);
		}
		catch(NoSuchMethodException e)
		{
			e.printStackTrace();
		}
		catch(InvocationTargetException e)
		{
			e.printStackTrace();
		}
		catch(IllegalAccessException e)
		{
			e.printStackTrace();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public void onApiViewResult(Message msg)
	{
		if(msg.arg1 == 1)
		{
			TaskDetails result = (TaskDetails)msg.obj;
			Intent intent = new Intent(mContext, TaskDetailsActivity.class);
			intent.putExtra("taskinfo", result.taskInfo);
			intent.putExtra("pagemodule", 0);
			// NEW_TASK is needed because mContext is a receiver's context rather than an activity.
			// CLEAR_TOP removes the activities above an existing details screen.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		}
		mPendingResult.finish();
	}
}
