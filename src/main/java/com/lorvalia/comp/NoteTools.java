/*
 * Asks the server for the newest push message, sending the id of the last one seen, and maps the
 * first returned row into a NoteInfo for the notification bar.
 */
package com.lorvalia.comp;

import com.galvefen.MApplication;
import com.lorvalia.entities.NoteInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class NoteTools {
	private List<NameValuePair> nvps;
	private final String url = MApplication.WebUrl + "apptools/note.aspx";

	/**
	 * 返回最新推送消息
	 * @param preId
	 * @return
	 */
	public NoteInfo GetNewInfo(int preId) {
		JSONArray jsonArray = null;
		NoteInfo cinfo = null;

		try {
			nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("act", "getone"));
			nvps.add(new BasicNameValuePair("id",String.valueOf(preId)));

			JSONObject jsonObj = Common.GetJsonObj(url, nvps);

			jsonArray = (JSONArray) Common.GetJsonData(Class
					.forName("org.json.JSONArray"), jsonObj, "rows");

			// Only the first row is used; no rows, a missing field or a non-numeric Id or ActClass
			// all give null, so callers get a complete message or none.
			if (jsonArray.length() > 0) {
				cinfo = new NoteInfo();
				JSONObject jsonObject = (JSONObject) jsonArray.get(0);
				cinfo.NoteId = Integer.parseInt(jsonObject.getString("Id")); 
				cinfo.ActClass = Integer.parseInt(jsonObject.getString("ActClass")); 
				cinfo.Detail = jsonObject.getString("Detail");
				cinfo.TickerText = jsonObject.getString("TickerText");
				cinfo.Title = jsonObject.getString("Title");
			} else {
				return null;
			}

		} catch (Exception e) {
			return null;
		}

		return cinfo;
	}
}
