/*
 * Parses one message from the "body" object with the same parser MessageList uses; a missing body
 * returns false and leaves message null.
 */
package com.melberel.project.api;

import org.json.JSONObject;

public class MessageDetails extends BaseBean {

	public MessageList.Message message= null;
	@Override
	public boolean parser(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			JSONObject body = jsonObject.getJSONObject("body");
			message = MessageList.Message.parser(body);
			
		} catch (Exception e) {
			return false;
		}
		return true;
	}
}
