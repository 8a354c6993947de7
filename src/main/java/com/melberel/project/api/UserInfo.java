/*
 * Parses a login reply into status, message, a role string and the user id; the body is read only
 * when message is "success".
 */
package com.melberel.project.api;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户登录信息的实体类
 */
public class UserInfo extends BaseBean {
	public String status;
	public String message;
	public String role;
	public int userid;

	@Override
	public boolean parser(String content) {
		boolean ret = true;
		try {
			JSONObject jsonObject = new JSONObject(content);
			this.status = jsonObject.optString("status");
			this.message = jsonObject.optString("message");
			if ("success".equals(this.message)) {
				// The strict getters throw on a missing body, roleIds or id, which turns the
				// result into false; role may already be set when only id is missing.
				JSONObject body = jsonObject.getJSONObject("body");
				JSONArray jsonArray = body.getJSONArray("roleIds");

				int[] roleid = new int[jsonArray.length()];
				for (int i = 0; i < jsonArray.length(); i++) {
					roleid[i] = jsonArray.getInt(i);
				}
				// Arrays.toString formats the ids, so roleIds [3, 5] becomes the string "[3, 5]".
				this.role = Arrays.toString(roleid);
				this.userid = body.getInt("id");
			}
		} catch (Exception e) {
			ret = false;
		}
		return ret;
	}

}
