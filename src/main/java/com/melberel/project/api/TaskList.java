/*
 * Turns a JSON response text into a list of TaskInfo records. parser checks the message flag,
 * walks the body array and passes each element to TaskInfo.parser, which uses User.parser for
 * recipient lists. TaskInfo flattens several record kinds (assignments, responses, applications)
 * into one object, so keys read later can overwrite fields set earlier, such as title and content.
 * Results accumulate in dataList, which parser appends to without clearing.
 */
package com.melberel.project.api;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaskList extends BaseBean {
	/**
	 * Appended to by each successful parser call and never cleared here, so parsing twice on the
	 * same instance keeps the earlier items.
	 */
	public ArrayList<TaskInfo> dataList = new ArrayList<TaskInfo>();
	/**
	 * Returns false only when an exception is thrown, for example on malformed JSON, or on a
	 * "success" message without a body array (optJSONArray yields null and length() throws). A
	 * message other than "success" or "true" returns true with nothing added.
	 */
	@Override
	public boolean parser(String content) {
		boolean ret = true;
		try{
			JSONObject jsonObject = new JSONObject(content);
			
			if ("success".equals(jsonObject.optString("message")) || "true".equals(jsonObject.optString("message"))) {
			
				JSONArray body = jsonObject.optJSONArray("body");
				int length = body.length();
				for (int i = 0; i < length; i++) {
					JSONObject item = body.optJSONObject(i);
					// A non-object element makes optJSONObject return null, and TaskInfo.parser
					// then throws on it; the call returns false, but items added before that point
					// stay in dataList.
					TaskInfo taskInfo = TaskInfo.parser(item);
					dataList.add(taskInfo);
				}
			}
		}catch(Exception e){
			ret = false;
		}
		return ret;
	}
	/**
	 * Minimal recipient record; absent keys become 0 or an empty string through the opt getters.
	 */
	public static class User implements Serializable{
		public int id;
		public String username;
		public int roleid;
		public static User parser(JSONObject jsonObject) {
			User user = new User();
			user.id = jsonObject.optInt("id");
			user.username = jsonObject.optString("username");
			user.roleid = jsonObject.optInt("roleid");
			
			return user;
		}
	}
	/**
	 * One flattened row. The picture and attachment arrays stay null unless a matching key exists,
	 * and entries at the same index of a path array and its name array describe the same file.
	 */
	public static class TaskInfo implements Serializable {
		public int asid;
		public String dateline;
		public int answerType;
		public String deadline;
		public String title;
		public String assignTitle;
		public String content;
		public int fromUser_id;
		public int fromUser_roleid;
		public String fromUser_username;
		public int toUser_id;
		public int toUser_roleid;
		public String toUser_username;
		public ArrayList<User> toUserList = new ArrayList<User>();
		public String[] mPicPath = null;
		public String[] mPicPathName = null;
		public String[] mAttachmentPaths = null;
		public String[] mAttachmentNames = null;
		public String mediaPath = null;
		public String mediaName = null;
		public int asreid;
		public String replyContent;
		public String replyTime;
		public String responseDateline;
		public int responseState;
		public String responseContent;
		public String applicationUser;
		public String applicationTitle;
		public boolean applicationStatus;
		public String applicationTime;
		public String receiverUser;
		public int applicationId;
		public String applicationContent;
		/**
		 * Keys are read in a fixed order and later blocks overwrite earlier ones. For example, an
		 * object with assignTitle "A" and applicationTitle "B" ends with title "B", and
		 * picAttachments replaces any arrays built from picPaths and picNames.
		 */
		public static TaskInfo parser(JSONObject jsonObject) {
			TaskInfo taskInfo = new TaskInfo();
			
			//assigns表部分字段
			taskInfo.asid = jsonObject.optInt("asid");
			// The assign-prefixed key wins whenever it is present, even with an empty value;
			// otherwise the plain key is used, which falls back to an empty string.
			if(jsonObject.has("assignDateline")){
				taskInfo.dateline = jsonObject.optString("assignDateline");
			}else{
				taskInfo.dateline = jsonObject.optString("dateline");
			}
			taskInfo.answerType = jsonObject.optInt("answerType");
			if(jsonObject.has("assignDeadline")){
				taskInfo.deadline = jsonObject.optString("assignDeadline");
			}else{
				taskInfo.deadline = jsonObject.optString("deadline");
			}
			if(jsonObject.has("assignTitle")){
				taskInfo.assignTitle = jsonObject.optString("assignTitle");
				taskInfo.title = jsonObject.optString("assignTitle");
			}else{
				taskInfo.title = jsonObject.optString("title");
			}
			if(jsonObject.has("assignContent")){
				taskInfo.content = jsonObject.optString("assignContent");
			}else{
				taskInfo.content = jsonObject.optString("content");
			}
			
			//发件人
			if(jsonObject.has("fromUser")){
				JSONObject fromUser = jsonObject.optJSONObject("fromUser");
				taskInfo.fromUser_id = fromUser.optInt("id");
				taskInfo.fromUser_roleid = fromUser.optInt("roleid");
				taskInfo.fromUser_username = fromUser.optString("username");
			}
			
			//收件人
			if(jsonObject.has("toUser")){
				JSONObject toUserJson = jsonObject.optJSONObject("toUser");
				taskInfo.toUser_id = toUserJson.optInt("id");
				taskInfo.toUser_roleid = toUserJson.optInt("roleid");
				taskInfo.toUser_username =toUserJson.optString("username");
			}
			if(jsonObject.has("toUserList")){
				JSONArray toUser = jsonObject.optJSONArray("toUserList");
				// Each element becomes a User; the list starts empty, so objects without
				// toUserList keep an empty list rather than null.
				for(int j = 0;j < toUser.length();j++){
					User user = User.parser(toUser.optJSONObject(j));
					taskInfo.toUserList.add(user);
				}
			}
			
			//获取多媒体路径、图片路径
			if(jsonObject.has("picPaths")){
				// Splits a comma-separated string, so "a.jpg,b.jpg" gives two entries; trailing
				// empty parts are dropped by split, so "a,b," also gives two.
				taskInfo.mPicPath = jsonObject.optString("picPaths").split(",");
			}
			if(jsonObject.has("picNames")){
				taskInfo.mPicPathName = jsonObject.optString("picNames").split(",");
			}
			if(jsonObject.has("attachmentPaths")){
				taskInfo.mAttachmentPaths = jsonObject.optString("attachmentPaths").split(",");
			}
			if(jsonObject.has("attachmentNames")){
				taskInfo.mAttachmentNames = jsonObject.optString("attachmentNames").split(",");
			}
			// Read unconditionally, so these are an empty string rather than null when the keys
			// are absent.
			taskInfo.mediaName = jsonObject.optString("mediaName");
			taskInfo.mediaPath = jsonObject.optString("mediaPath");
			
			//assign responses表部分字段
			taskInfo.asreid = jsonObject.optInt("asreid");
			taskInfo.responseDateline = jsonObject.optString("responseDateline");
			taskInfo.responseState = jsonObject.optInt("responseState");
			taskInfo.responseContent = jsonObject.optString("responseContent");
			
			//获取assign application表的部分字段
			taskInfo.applicationUser = jsonObject.optString("applicationUser");
			if(jsonObject.has("applicationTitle")){
				taskInfo.applicationTitle = jsonObject.optString("applicationTitle");
				// An application title replaces whichever title was chosen above;
				// applicationContent does the same for content further down.
				taskInfo.title =  taskInfo.applicationTitle;
			}
			taskInfo.applicationStatus = jsonObject.optBoolean("applicationStatus");
			taskInfo.applicationTime = jsonObject.optString("applicationTime");
			taskInfo.receiverUser = jsonObject.optString("receiverUser");
			taskInfo.applicationId = jsonObject.optInt("applicationId");
			if(jsonObject.has("applicationContent")){
				taskInfo.applicationContent = jsonObject.optString("applicationContent");
				taskInfo.content =  taskInfo.applicationContent;
			}
			if(jsonObject.has("picAttachments")){
				// Builds equal-length path and name arrays from objects; optJSONArray is called
				// again on every iteration and returns the same array each time.
				int length = jsonObject.optJSONArray("picAttachments").length();
				taskInfo.mPicPath = new String[length];
				taskInfo.mPicPathName = new String[length];
				for(int i = 0;i< length;i++){
					JSONObject picjson = jsonObject.optJSONArray("picAttachments").optJSONObject(i);
					taskInfo.mPicPathName[i] = picjson.optString("pictureName");
					taskInfo.mPicPath[i] = picjson.optString("picturePath");
				}
			}
			if(jsonObject.has("attachments")){
				int length = jsonObject.optJSONArray("attachments").length();
				taskInfo.mAttachmentNames = new String[length];
				taskInfo.mAttachmentPaths = new String[length];
				for(int i = 0;i< length;i++){
					JSONObject picjson = jsonObject.optJSONArray("attachments").optJSONObject(i);
					taskInfo.mAttachmentNames[i] = picjson.optString("attachmentName");
					taskInfo.mAttachmentPaths[i] = picjson.optString("attachmentPath");
				}
			}
			taskInfo.replyContent = jsonObject.optString("replyContent");
			taskInfo.replyTime = jsonObject.optString("replyTime");
			return taskInfo;
		}

	}
}
