/*
 * Parses the "body" array of a JSON response into dataList, one Message per element in array
 * order. Top-level status and message keys are not read; a missing body or a non-object element
 * returns false, keeping messages added before it.
 */
package com.melberel.project.api;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageList extends BaseBean {

	public ArrayList<Message> dataList = new ArrayList<MessageList.Message>();

	@Override
	public boolean parser(String result) {
		boolean ret = true;
		try {
			JSONObject jsonObject = new JSONObject(result);
			JSONArray jsonArray = jsonObject.getJSONArray("body");
			int length = jsonArray.length();
			for (int i = 0; i < length; i++) {
				Message item = Message.parser(jsonArray.getJSONObject(i));
				dataList.add(item);
			}
		} catch (Exception e) {
			ret = false;
		}
		return ret;
	}

	/**
	 * One message record, also built by MessageDetails through the same parser.
	 */
	public static class Message implements Serializable
	{
		public String msgContent;
		public String msgTitle;
		public int id;
		public String msgSendUser;
		public String msgSendUserName;
		public String msgReceiverUser;
		public String msgStatus;
		public int msgBox;
		public String sendTime;
		
		/**
		 * Reads each field with optString or optInt, so absent keys give empty strings or 0 and a
		 * non-null object never fails.
		 */
		public static Message parser(JSONObject jsonObject) {
			Message item = new Message();
			item.msgContent = jsonObject.optString("msgContent");
			item.msgTitle = jsonObject.optString("msgTitle");
			item.msgSendUser = jsonObject.optString("msgSendUser");
			item.id = jsonObject.optInt("id");
			item.msgReceiverUser = jsonObject.optString("msgReceiverUser");
			item.msgStatus = jsonObject.optString("msgStatus");
			item.msgBox = jsonObject.optInt("msgBox");
			item.sendTime = jsonObject.optString("sendTime");
			item.msgSendUserName = jsonObject.optString("msgSendUserName");
			return item;
		}
		
	}
}
