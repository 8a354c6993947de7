/*
 * Reads status and message, and hands the body object to TaskList.TaskInfo.parser only when
 * message is "success".
 */
package com.melberel.project.api;

import java.io.Serializable;

import org.json.JSONObject;

public class TaskDetails extends BaseBean implements Serializable {

	public String status;
	public String message;
	public TaskList.TaskInfo taskInfo= null;

	@Override
	public boolean parser(String result) {
		boolean ret = true;
		try {
			JSONObject jsonObject = new JSONObject(result);

			status = jsonObject.optString("status");
			message = jsonObject.optString("message");
			if ("success".equals(message)) {
				// A success response without an object body throws here, so parser returns false;
				// other messages leave taskInfo null.
				JSONObject body = jsonObject.getJSONObject("body");
				taskInfo = TaskList.TaskInfo.parser(body);

			}
		} catch (Exception e) {
			ret = false;
		}
		return ret;
	}
}
