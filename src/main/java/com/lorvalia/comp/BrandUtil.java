/*
 * Fetches one page of brand sales for a category from the server and turns the JSON rows into
 * ProductBrand objects, each carrying a list of its products parsed from a nested JSON string.
 * Numeric fields arrive as strings and are parsed, and a row that fails to parse is dropped rather
 * than failing the page.
 */
package com.lorvalia.comp;

import com.galvefen.MApplication;
import com.lorvalia.entities.ProductBrand;
import com.lorvalia.entities.ProductBrandProductInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrandUtil {
	private List<NameValuePair> nvps;
	private final String url = MApplication.WebUrl + "apptools/brandsale.aspx";

	public List<ProductBrand> GetBrandList(int bigClass, int currentPage,
			int pageSize) {
		JSONArray jsonArray = null;
		List<ProductBrand> brandArray;

		try {
			nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("act", "brandlist"));
			nvps.add(new BasicNameValuePair("cpage", String
					.valueOf(currentPage)));
			nvps.add(new BasicNameValuePair("pagesize", String
					.valueOf(pageSize)));
			nvps.add(new BasicNameValuePair("bclass", String.valueOf(bigClass)));

			JSONObject jsonObj = Common.GetJsonObj(url, nvps);

			// Any exception up to here ends in the outer catch and returns null, while an empty
			// rows array yields an empty list.
			jsonArray = (JSONArray) Common.GetJsonData(Class
					.forName("org.json.JSONArray"), jsonObj, "rows");
			brandArray = new ArrayList<ProductBrand>();

			if (jsonArray.length() > 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					// A row with a missing key or an unparseable number is skipped, so the list
					// can be shorter than the rows array.
					try {
						JSONObject jsonObject = (JSONObject) jsonArray.get(i);
						ProductBrand cont = new ProductBrand();
						cont.brandId = Integer.parseInt(jsonObject
								.getString("brandId"));
						cont.DisCount = Double.parseDouble(jsonObject
								.getString("DisCount"));
						cont.EndDateStr = jsonObject.getString("EndDateStr");
						cont.ImgUrlSml = jsonObject.getString("ImgUrlSml");
						cont.Name = jsonObject.getString("Name");
						// ProductInfo holds a JSON array encoded as a string, so it is parsed a
						// second time; it ends up null if that text is not valid JSON.
						cont.ProductInfo = CreateBrandProductInfo(jsonObject.getString("ProductInfo"));
						brandArray.add(cont);
					} catch (Exception e) {
					}
				}
			}

		} catch (Exception e) {
			return null;
		}

		return brandArray;
	}
	
	private List<ProductBrandProductInfo> CreateBrandProductInfo( String infoJson )
	{
		List<ProductBrandProductInfo> contArray;
		try
		{
			// Only a malformed array string reaches the catch and gives null; bad entries inside
			// it are skipped one by one.
			JSONArray jsonArray = new JSONArray( infoJson );
			contArray = new ArrayList<ProductBrandProductInfo>();

			if (jsonArray.length() > 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					try {
						JSONObject jsonObject = (JSONObject) jsonArray.get(i);
						ProductBrandProductInfo cont = new ProductBrandProductInfo();
						cont.Name = jsonObject.getString("Name");
						cont.ProductImg = jsonObject.getString("ProductImg");
						cont.NewPrice = Double.parseDouble(jsonObject.getString("NewPrice"));
						cont.disCount = Double.parseDouble(jsonObject.getString("disCount"));
						contArray.add(cont);
					} catch (Exception e) {
					}
				}
			}
			return contArray;
		}
		catch( JSONException e )
		{
			e.printStackTrace();
			return null;
		}
	}
}
