/*
 * Downloads the product category list for the app's version number and maps each JSON row into a
 * ProductClass with its id, parent id, Tui value and name.
 */
package com.lorvalia.comp;

import com.galvefen.MApplication;
import com.lorvalia.entities.ProductClass;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ProductClassUtil {
	private List<NameValuePair> nvps;
	private final String url = MApplication.WebUrl + "apptools/pclass.aspx";

	public List<ProductClass> GetProductClass() {
		JSONArray jsonArray = null;
		

		try {
			nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("vn", String
					.valueOf(MApplication.currentVesionNumber)));
			
			JSONObject jsonObj = Common.GetJsonObj(url, nvps);

			jsonArray = (JSONArray) Common.GetJsonData(Class
					.forName("org.json.JSONArray"), jsonObj, "rows");

			// Unlike BrandUtil, an empty rows array returns null rather than an empty list, and so
			// does any failure in the request or reply.
			if (jsonArray.length() > 0) {
				List<ProductClass> productClassArray = new ArrayList<ProductClass>();
				for (int i = 0; i < jsonArray.length(); i++) {
					// A row with a missing key or a non-numeric Id, Tui or PId is skipped while
					// the rest are kept.
					try {
						JSONObject jsonObject = (JSONObject) jsonArray.get(i);
						ProductClass productItem = new ProductClass();
						productItem.Id = Integer
								.parseInt(jsonObject.getString("Id"));
						productItem.Tui = Integer.parseInt(jsonObject
								.getString("Tui"));
						productItem.PId = Integer.parseInt(jsonObject
								.getString("PId"));
						productItem.Name = jsonObject.getString("Name");
						productClassArray.add(productItem);
					} catch (Exception e) {
					}
				}
				return productClassArray;
			} else {
				return null;
			}

		} catch (Exception e) {
			return null;
		}

		
	}
}
