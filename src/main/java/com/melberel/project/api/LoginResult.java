/*
 * Reads status and message from a JSON response and takes the session key from body only on
 * success.
 */
package com.melberel.project.api;

import org.json.JSONObject;

public class LoginResult extends BaseBean {

	public String sessionKey = "";
	public String status = "";
	public String message = "";

	@Override
	public boolean parser(String result) {
		boolean ret = true;
		try {
			JSONObject json = new JSONObject(result);
			status = json.optString("status");
			message = json.optString("message");
			// Any other message leaves sessionKey at its earlier value, which is empty on a new
			// object.
			if ("success".equals(message)) {
				sessionKey = json.optString("body");
			}
		} catch (Exception e) {
			ret = false;
		}
		return ret;
	}
}
