/*
 * Parses a JSON array of project-like records into dataList, one Project per element, after
 * removing one exact empty-result object from the text. Project.parser accepts several record
 * shapes by trying alternative keys for the identifier, responsible person and target, and
 * collects picture and attachment lists plus one media item. Any exception, including one from
 * Project.parser, makes parser return false while keeping records added before it.
 */
package com.melberel.project.api;

import com.lzy.imagepicker.bean.ImageItem;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProjectList extends BaseBean implements Serializable {

	public ArrayList<Project> dataList = new ArrayList<ProjectList.Project>();

	@Override
	public boolean parser(String result) {
		boolean ret = true;
		try {
			// strip an empty-result object so the rest parses as an array
			String raw = "{\"body\":\"\", \"message\":\"\",\"status\":\"false\"}";
			// The match is exact, spacing included; if the whole response is that object, the text
			// becomes empty and the JSONArray constructor throws, so parser returns false.
			result = result.replace(raw, "");
			JSONArray array = new JSONArray(result);
			int length = array.length();
			for (int i = 0; i < length; i++) {
				Project item = Project.parser(array.getJSONObject(i));
				dataList.add(item);
			}
		} catch (Exception e) {
			ret = false;
		}
		return ret;
	}

	public static class Project implements Serializable
	{
		public int pid;
		public int regionId;
		public String countryName;
		public String title;
		public String description;
		public String user;
		public String deadline;
		
		public String workStatus;
		public String provinceName;
		public String cityName;
		public String bangfuPerson;
		public String bangfuTime;
		public String bangfuTarget;
		public String type;
        public String countryId;
		public String phone;
		public String name;
		/**
		 * Both lists and mediaPath are created with the object, so they are never null even when
		 * the JSON has no attachments.
		 */
		public ArrayList<ImageItem> picPaths = new ArrayList<ImageItem>();
		public ArrayList<ImageItem> attchPaths = new ArrayList<ImageItem>();
		public ImageItem mediaPath = new ImageItem();
		
		public static Project parser(JSONObject jsonObject) {
			Project item = new Project();
			


			// The first key present wins in this order; an object with fupinLogId 7 and bangfuId 9
			// gets pid 7, and one with none of these keys keeps 0.
			if (jsonObject.has("fupinProjectId")) {
				item.pid = jsonObject.optInt("fupinProjectId");
			}
			else if (jsonObject.has("fupinLogId")) {
				item.pid = jsonObject.optInt("fupinLogId");
			}
			else if (jsonObject.has("fupinWorkId")) {
				item.pid = jsonObject.optInt("fupinWorkId");
			}
			else if (jsonObject.has("bangfuId")) {
				item.pid = jsonObject.optInt("bangfuId");
			}
			else if (jsonObject.has("countyId")) {
				item.pid = jsonObject.optInt("countyId");
			}
			item.regionId = jsonObject.optInt("regionId");
			// "countyfName" is read first and replaced further down when "countyName" exists.
			item.countryName = jsonObject.optString("countyfName");
			
			item.title = jsonObject.optString("title");
			item.description = jsonObject.optString("description");
			item.user = jsonObject.optString("user");
			item.deadline = jsonObject.optString("deadline");
			// Unlike the optString fields, bangfuPerson and bangfuTarget stay null when neither of
			// their keys is present.
			if (jsonObject.has("responsiblePersonName")) {
				item.bangfuPerson = jsonObject.optString("responsiblePersonName");
			}
			else if (jsonObject.has("bangfuResponsiblePerson")) {
				item.bangfuPerson = jsonObject.optString("bangfuResponsiblePerson");
			}
			if (jsonObject.has("bangfuTarget")) {
				item.bangfuTarget = jsonObject.optString("bangfuTarget");
			}
			else if (jsonObject.has("target")) {
				item.bangfuTarget = jsonObject.optString("target");
			}
            item.bangfuTime = jsonObject.optString("bangfuTime");
            item.workStatus = jsonObject.optString("workStatus");
            item.provinceName = jsonObject.optString("provinceName");
            item.cityName = jsonObject.optString("cityName");
            item.countryId =  jsonObject.optString("countryId");
			if (jsonObject.has("countyName")) {
				item.countryName = jsonObject.optString("countyName");
			}

            item.type = jsonObject.optString("type");
			item.name = jsonObject.optString("name");
			item.phone = jsonObject.optString("phone");

			// Each element becomes one ImageItem holding picturePath and pictureName, appended in
			// array order; missing keys give empty strings.
			if (jsonObject.has("picAttachments"))
			{
				JSONArray picJson = jsonObject.optJSONArray("picAttachments");
				int length = picJson.length();
				for (int i = 0; i < length; i++) {
					ImageItem imageItem = new ImageItem();
					imageItem.path = picJson.optJSONObject(i).optString("picturePath");
					imageItem.name = picJson.optJSONObject(i).optString("pictureName");
					item.picPaths.add(imageItem);
				}
			}


			// Same pattern for general attachments, reading attachmentPath and attachmentName into
			// attchPaths.
			if (jsonObject.has("attachments"))
			{
				JSONArray picJson = jsonObject.optJSONArray("attachments");
				int length = picJson.length();
				for (int i = 0; i < length; i++) {

					ImageItem imageItem = new ImageItem();
					imageItem.path = picJson.optJSONObject(i).optString("attachmentPath");
					imageItem.name = picJson.optJSONObject(i).optString("attachmentName");
					item.attchPaths.add(imageItem);
				}
			}

			// These keys are capitalized; when they are absent, mediaPath keeps an ImageItem whose
			// path and name are empty strings.
			item.mediaPath.path = jsonObject.optString("MediaPath");
			item.mediaPath.name = jsonObject.optString("MediaName");

			return item;
		}


	}
}
