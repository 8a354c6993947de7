/*
 * Reads a JSON response into status and message, and parses a project from its "body" only when
 * message is "success".
 */
package com.melberel.project.api;

import org.json.JSONObject;

public class ProjectDetails extends BaseBean {

	public ProjectList.Project project= null;
	public String status;
	public String message;
	@Override
	public boolean parser(String result) {
		boolean ret = true;
		try {
			JSONObject jsonObject = new JSONObject(result);
			status = jsonObject.optString("status");
			message = jsonObject.optString("message");
			if ("success".equals(message)) {
				JSONObject body = jsonObject.getJSONObject("body");
				project = ProjectList.Project.parser(body);
			}
		} catch (Exception e) {
			ret = false;
		}
		return ret;
	}
}
