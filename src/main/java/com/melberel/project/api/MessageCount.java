/*
 * Reads status and message, and on a success message the count inside the body object.
 */
package com.melberel.project.api;

import org.json.JSONObject;

public class MessageCount extends BaseBean {

	public String status = "";
	public String message = "";
	public int count;

	@Override
	public boolean parser(String result) {
		boolean ret = true;
		try {
			JSONObject json = new JSONObject(result);
			status = json.optString("status");
			message = json.optString("message");
			if ("success".equals(message)) {
				// A success response without an object body throws here and parser returns false;
				// otherwise count stays 0.
				JSONObject body= json.getJSONObject("body");
				count = body.optInt("count");
			}
		} catch (Exception e) {
			ret = false;
		}
		return ret;
	}
}
