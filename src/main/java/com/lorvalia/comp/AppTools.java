/*
 * Reports install and login events for a client code to one server endpoint. Each call builds a
 * fresh parameter list in the shared nvps field, posts it, and reads the reply's errStatus field.
 */
package com.lorvalia.comp;

import com.galvefen.MApplication;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class AppTools {
	
	private final String url = MApplication.WebUrl + "apptools/az.aspx";

	/**
	 * 记录安装
	 * @param mCode 客户端mCode号
	 * @return
	 */
	public boolean InstallLogo(String mCode) {
		int errCode=0;
		nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("act", "inst"));
		nvps.add(new BasicNameValuePair("mc", mCode));
		// The act value picks the server action, inst here and logi in LoginLogo; os is always
		// sent as 0.
		nvps.add(new BasicNameValuePair("os", "0"));
		// 系统版本
		nvps.add(new BasicNameValuePair("osv", MApplication.currentVesion));
		// 系统版本号
		nvps.add(new BasicNameValuePair("osn", String.valueOf(MApplication.currentVesionNumber)));
		try
        {
			JSONObject jsonObj = Common.GetJsonObj(url, nvps);
			errCode = (Integer) Common.GetJsonData(Class.forName("java.lang.Integer"),
					jsonObj, "errStatus");
        }
		catch (Exception e)
        {
        }
		// A zero errStatus yields true and any other value yields false.
		return errCode == 0 ? true : false;
	}
	
	/**
	 * 记录登陆
	 * @param mCode 客户端mCode号
	 * @return
	 */
	public boolean LoginLogo(String mCode) {
		int errCode=0;
		nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("act", "logi"));
		nvps.add(new BasicNameValuePair("mc", mCode));
		// Sends only the action and client code, without the OS fields that InstallLogo adds.
		try {
			JSONObject jsonObj = Common.GetJsonObj(url, nvps);
			errCode = (Integer) Common.GetJsonData(Class.forName("java.lang.Integer"),
					jsonObj, "errStatus");
		} catch (Exception e) {
		}
		return errCode == 0 ? true : false;
	}
	
	private List<NameValuePair> nvps;
}
