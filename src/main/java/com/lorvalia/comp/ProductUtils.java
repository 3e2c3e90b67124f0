/*
 * Builds form parameters for three web endpoints under MApplication.WebUrl, passes them to
 * Common.GetJsonObj, and turns the returned JSON into ProductList, AdInfo, UserProductCollect and
 * UserProductComment objects. Every public method rebuilds the shared nvps list from scratch
 * before its request, so the list only holds the latest call's parameters. SearchProduct and
 * GetCollectUser also leave a count in a public field, which callers read after the call returns.
 * Failures are swallowed: the public list methods and GetProductDetail return null when the
 * request or top-level parse fails, and CollectProduct returns 0.
 */
package com.lorvalia.comp;

import com.galvefen.MApplication;
import com.lorvalia.entities.AdInfo;
import com.lorvalia.entities.BrandList;
import com.lorvalia.entities.ProductContentInfo;
import com.lorvalia.entities.ProductItemImage;
import com.lorvalia.entities.ProductList;
import com.lorvalia.entities.ProductParam;
import com.lorvalia.entities.UserProductCollect;
import com.lorvalia.entities.UserProductComment;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ProductUtils {
	
	private final String url = MApplication.WebUrl+ "apptools/productlist.aspx";
	private final String url1 = MApplication.WebUrl+ "apptools/product.aspx";
	private final String url2 = MApplication.WebUrl+ "apptools/productdetail.aspx";
	/**
	 * Replaced at the start of each public call, so parameters from an earlier call never carry
	 * over.
	 */
	private List<NameValuePair> nvps;
	
	
	/**
	 * Set by SearchProduct from the response's totalnew value; it keeps its previous value when a
	 * call fails before that read.
	 */
	public int totalNew = 0;
	/**
	 * Set by GetCollectUser from the response's total value; read it after that call returns.
	 */
	public int totalCollect = 0;
	/**
	 * 搜索商品列表
	 * @param pages 页码
	 * @param bc 主分类
	 * @param sc 子分类
	 * @param col 排序
	 * @param Sname 搜索关键字
	 */
	public List<ProductList> SearchProduct(int pages,int bc,int sc,String col,String Sname,int brand,String sec,int act,String predate,int sex,int daynews)
	{
		// Stays null if anything before the list is created throws, so null means the request or
		// the rows/totalnew read failed, while an empty list means the server sent no rows.
		List<ProductList> productArray = null;		
		try {
			// URLEncoder.encode throws on null, so a missing keyword is sent as an empty string; a
			// keyword such as "red shoe" is sent as "red+shoe".
			if(Sname==null)
				Sname=""	;
			nvps= new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("act","getproductlist"));
			nvps.add(new BasicNameValuePair("pages", pages + ""));//页码				
			nvps.add(new BasicNameValuePair("bc",bc + ""));//主分类				
			nvps.add(new BasicNameValuePair("brand",brand+""));//品牌
			nvps.add(new BasicNameValuePair("sc",sc + ""));//子分类
			nvps.add(new BasicNameValuePair("sorts",col));//排序			
			nvps.add(new BasicNameValuePair("sec", sec));//特殊
			nvps.add(new BasicNameValuePair("sex", sex + ""));
			nvps.add(new BasicNameValuePair("actid", act + ""));
			nvps.add(new BasicNameValuePair("daynews", daynews + ""));			
			nvps.add(new BasicNameValuePair("predate", predate));
			nvps.add(new BasicNameValuePair("ckey", URLEncoder.encode(Sname,"utf-8")));//搜索关键字
			nvps.add(new BasicNameValuePair("v",MApplication.currentVesionNumber+""));
			JSONObject jsonObj=Common.GetJsonObj(url , nvps);
			// The value under rows is cast to JSONArray; if that cast fails, the outer catch makes
			// the whole result null.
			JSONArray productList = (JSONArray) Common.GetJsonData(Class.forName("org.json.JSONArray"), jsonObj,"rows");
			// Unboxed into totalNew before any row is parsed, so the count is updated even when
			// every row is later dropped.
			totalNew = (Integer)Common.GetJsonData(Class.forName("java.lang.Integer"), jsonObj, "totalnew");
			productArray = new ArrayList<ProductList>();
			if(productList.length() > 0) {
				for (int i = 0; i < productList.length(); i++) {	
					// Per-row catch: a row with a missing key or a value that does not parse is
					// dropped and the loop goes on, so the list can be shorter than rows.
					try {
						JSONObject proObject = (JSONObject) productList.get(i);					
						ProductList productItem=new ProductList();								
						// Numbers are read as strings and parsed, so an empty string or "12.0" for
						// an int field such as Id throws NumberFormatException and drops the row.
						productItem.Id = Integer.parseInt(proObject.getString("Id"));
						productItem.IsBaoYou = Integer.parseInt(proObject.getString("IsBaoYou"));
						productItem.IsPromotion =  Integer.parseInt(proObject.getString("IsPromotion")) ;
						productItem.Name = proObject.getString("Name");
						productItem.NewPrice = Double.parseDouble(proObject.getString("NewPrice"));
						productItem.OldPrice =  Double.parseDouble(proObject.getString("OldPrice")) ;
						productItem.PFrom =  Integer.parseInt(proObject.getString("PFrom"));
						productItem.ProductImg = proObject.getString("ProductImg");
						productItem.ProductImg1 = proObject.getString("ProductImg1");
						productItem.ProductImgWX = proObject.getString("ProductImgWX");
						productItem.ProductUrl = proObject.getString("ProductUrl");
						productItem.SaleTotal =  Integer.parseInt(proObject.getString("SaleTotal"));
						productItem.SpreadUrl = proObject.getString("SpreadUrl");						
						productItem.Discount = Double.parseDouble(proObject.getString("Discount"));
				
						productArray.add(productItem);						
					} catch (Exception e) {}
				}
			}
		} catch(Exception e) {
			productArray=null;
		}
		return productArray;
	}
	/***
	 * 搜索值得买商品列表
	 * @param pages 页码
	 * @param sc 分类
	 * @param bandid 品牌
	 */
	public List<ProductList> SearchProductWorth(int pages,int sc,int bandid)
	{
			
		List<ProductList> productArray = null;		
		nvps= new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("act","getworth"));
		nvps.add(new BasicNameValuePair("pages", pages + ""));//页码
		// The category goes out under the key bc and the brand under brandid, not brand as in
		// SearchProduct.
		nvps.add(new BasicNameValuePair("bc",sc + ""));//分类
		nvps.add(new BasicNameValuePair("brandid",bandid + ""));//品牌
		nvps.add(new BasicNameValuePair("v",MApplication.currentVesionNumber+""));
		try {
			JSONObject jsonObj=Common.GetJsonObj(url , nvps);
			JSONArray productList = (JSONArray) Common.GetJsonData(Class.forName("org.json.JSONArray"), jsonObj,"rows");
			productArray = new ArrayList<ProductList>();
			if(productList.length() > 0) {
				for (int i = 0; i < productList.length(); i++) {			
					// There is no per-row catch here, so one bad row sends control to the outer
					// catch and the method returns null instead of a partial list.
					JSONObject proObject = (JSONObject) productList.get(i);					
					ProductList productItem=new ProductList();						
					productItem.Id =Integer.parseInt(proObject.getString("Id"));
					productItem.IsBaoYou = Integer.parseInt(proObject.getString("IsBaoYou"));
					productItem.IsPromotion =  Integer.parseInt(proObject.getString("IsPromotion")) ;
					productItem.Name = proObject.getString("Name");
					productItem.NewPrice = Double.parseDouble(proObject.getString("NewPrice"));
					productItem.OldPrice =  Double.parseDouble(proObject.getString("OldPrice")) ;
					productItem.PFrom =  Integer.parseInt(proObject.getString("PFrom"));
					productItem.ProductImg = proObject.getString("ProductImg");
					productItem.ProductImg1 = proObject.getString("ProductImg1");
					productItem.ProductImgWX = proObject.getString("ProductImgWX");
					productItem.ProductUrl = proObject.getString("ProductUrl");
					productItem.SaleTotal = Integer.parseInt(proObject.getString("SaleTotal"));
					productItem.SpreadUrl = proObject.getString("SpreadUrl");						
					productItem.Discount = Double.parseDouble(proObject.getString("Discount"));
					productArray.add(productItem);
				}
			}
		} catch(Exception e) {
			productArray=null;
		}
		return productArray;
	}
	
	/**
	 * 获取首页广告
	 */
	public List<AdInfo> GetIndexAdInfo()
	{		
		List<AdInfo>cn=null;
		// The ad endpoint is built on each call rather than held in a field like the other three
		// URLs.
		String u = MApplication.WebUrl + "apptools/indexad.aspx";
		nvps= new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("v",MApplication.currentVesionNumber+""));
		try {
			JSONObject cont=Common.GetJsonObj(u,nvps);
			JSONArray adList = (JSONArray) Common.GetJsonData(Class.forName("org.json.JSONArray"),cont,"adList");
			cn=new ArrayList<AdInfo>();
			if(adList.length() > 0){
				for(int i=0;i<adList.length();i++){
					JSONObject jsonObject = (JSONObject)adList.get(i);
					AdInfo inf=new AdInfo();
					inf.ClassId=Integer.parseInt(jsonObject.getString("cId"));
					inf.imgUrl=jsonObject.getString("imgUrl");	
					inf.className=jsonObject.getString("cName");
					// Only ads whose imgUrl has at least 30 characters are kept; one with a
					// 29-character imgUrl is parsed and then left out.
					if(inf.imgUrl!=null && inf.imgUrl.length()>=30 )					
						cn.add(inf);
				}
			}
		} catch(Exception e) {
			cn=null;
		}
		return cn;		
	}	
	
	
	/**
	 * 收藏商品
	 * @param pid 商品id
	 * @param pc 价格
	 * @param mc 用户标识
	 * @return 收藏总数
	 */	
	public int CollectProduct(String pid,String pc,String mc,int sc )
	{
		int total=0;
		try {
			nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("act","collect"));
			nvps.add(new BasicNameValuePair("id", pid));//商品id
			nvps.add(new BasicNameValuePair("mc", mc));//用户标识
			// sc is sent as its decimal string, for example 2 becomes "2".
			nvps.add(new BasicNameValuePair("sc", sc + ""));
			nvps.add(new BasicNameValuePair("pc", pc));//价格
			JSONObject jsonObj=Common.GetJsonObj(url1,nvps);
			// Any failure, including a missing or non-integer total, leaves total at 0, so a
			// caller cannot tell a failed collect from a total of zero.
			total=(Integer)Common.GetJsonData(Class.forName("java.lang.Integer"), jsonObj,"total");
		} catch (Exception e) { total=0;}
		
		return total;
				
	}
	/**
	 * 获取收藏用户列表
	 * @param pid
	 */
	
	public List<UserProductCollect> GetCollectUser(int pid,int pagesize,int page)
	{
		List<UserProductCollect> collectArray = null;
		
		try {
			nvps= new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("act","getcollectuser"));
			nvps.add(new BasicNameValuePair("pages", page + ""));//页码				
			nvps.add(new BasicNameValuePair("pagesize",pagesize + ""));
			nvps.add(new BasicNameValuePair("id",pid + ""));
			
			JSONObject jsonObj=Common.GetJsonObj(url1, nvps);
			JSONArray proList = (JSONArray) Common.GetJsonData(Class.forName("org.json.JSONArray"), jsonObj,"rows");
			// Read before the rows are parsed, so totalCollect reflects the server's total even if
			// some rows are dropped below.
			totalCollect = (Integer)Common.GetJsonData(Class.forName("java.lang.Integer"), jsonObj,"total");		
			collectArray = new ArrayList<UserProductCollect>();
			if(proList.length() > 0) {
				for (int i = 0; i < proList.length(); i++) {	
					try {
						// A row missing Id, MobileCode or CreateDate, or with a non-integer Id, is
						// skipped without affecting the other rows.
						JSONObject proObject = (JSONObject) proList.get(i);					
						
						
						UserProductCollect cItem=new UserProductCollect();
						cItem.Id = Integer.parseInt(proObject.getString("Id"));
						cItem.MobileCode=proObject.getString("MobileCode");
						cItem.CreateDate=proObject.getString("CreateDate");		
						collectArray.add(cItem);						
					} catch (Exception e) {}
				}
			}
		} catch(Exception e) {
			collectArray=null;
		}
		return collectArray;
	}
	/**
	 * 获取评论列表
	 * @param pid
	 */
	public List<UserProductComment> GetCommentList(int pid,int pagesize,int page)
	{

		List<UserProductComment> commentArray = null;
		
		try {
			nvps= new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("act","getcomment"));
			nvps.add(new BasicNameValuePair("pages", page + ""));//页码				
			nvps.add(new BasicNameValuePair("pagesize",pagesize + ""));
			nvps.add(new BasicNameValuePair("id",pid + ""));
			
			// Uses the same endpoint as GetCollectUser; only the act value getcomment selects the
			// comment rows.
			JSONObject jsonObj=Common.GetJsonObj(url1, nvps);
			JSONArray proList = (JSONArray) Common.GetJsonData(Class.forName("org.json.JSONArray"), jsonObj,"rows");
			
			
			commentArray = new ArrayList<UserProductComment>();
			if(proList.length() > 0) {
				for (int i = 0; i < proList.length(); i++) {	
					try {
						JSONObject proObject = (JSONObject) proList.get(i);					
						
						
						UserProductComment cItem=new UserProductComment();
						cItem.Id = Integer.parseInt(proObject.getString("Id"));
						cItem.MobileCode=proObject.getString("MobileCode");
						cItem.CreateDate=proObject.getString("CreateDate");		
						// Comment is read last, so a row lacking it is dropped even though its
						// other fields parsed.
						cItem.Comment=proObject.getString("Comment");
						commentArray.add(cItem);						
					} catch (Exception e) {}
				}
			}
		} catch(Exception e) {
			commentArray=null;
		}
		return commentArray;
	}
	/**
	 * 获取收藏商品列表
	 * @param mc 用户标识
	 */
	
	public  List<ProductList> GetCollectProduct(String mc)
	{
		List<ProductList> productArray = null;
		
		try {
			nvps= new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("act","getcollect"));
			nvps.add(new BasicNameValuePair("mc",mc));
			
			// The user code mc is the only filter; no page parameters are sent, so the server
			// decides how many rows come back.
			JSONObject jsonObj=Common.GetJsonObj(url1, nvps);
			JSONArray proList = (JSONArray) Common.GetJsonData(Class.forName("org.json.JSONArray"), jsonObj,"rows");
			
			
			productArray = new ArrayList<ProductList>();
			if(proList.length() > 0) {
				for (int i = 0; i < proList.length(); i++) {	
					try {
						JSONObject proObject = (JSONObject) proList.get(i);					
						ProductList productItem=new ProductList();								
						productItem.Id = Integer.parseInt(proObject.getString("Id"));
						productItem.IsBaoYou = Integer.parseInt(proObject.getString("IsBaoYou"));
						productItem.IsPromotion =  Integer.parseInt(proObject.getString("IsPromotion")) ;
						productItem.Name = proObject.getString("Name");
						productItem.NewPrice = Double.parseDouble(proObject.getString("NewPrice"));
						productItem.OldPrice =  Double.parseDouble(proObject.getString("OldPrice")) ;
						productItem.PFrom =  Integer.parseInt(proObject.getString("PFrom"));
						productItem.ProductImg = proObject.getString("ProductImg");
						productItem.ProductImgWX = proObject.getString("ProductImgWX");
						productItem.ProductUrl = proObject.getString("ProductUrl");
						productItem.SaleTotal = Integer.parseInt(proObject.getString("SaleTotal"));
						productItem.SpreadUrl = proObject.getString("SpreadUrl");						
						productItem.Discount = Double.parseDouble(proObject.getString("Discount"));
						// Unlike the search methods, these rows must also carry picHeight and
						// picWidth as integer strings or the row is dropped; ProductImg1 is not
						// set here.
						productItem.picHeight=Integer.parseInt(proObject.getString("picHeight"));
						productItem.picWidth=Integer.parseInt(proObject.getString("picWidth"));						
						productArray.add(productItem);						
					} catch (Exception e) {}
				}
			}
		} catch(Exception e) {
			productArray=null;
		}
		return productArray;
	}
	/***
	 * 获取详细信息
	 * @param pid
	 * @param mc
	 */
	public  ProductList GetProductDetail(String pid,String mc)
	{
		ProductList productItem=null;
		try {
			nvps= new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("act","getdetail"));
			nvps.add(new BasicNameValuePair("pid",pid));
			nvps.add(new BasicNameValuePair("mc",mc));

			// The detail response is read as the product object itself, with no rows wrapper, and
			// only Id is copied into the returned item.
			JSONObject proObject=Common.GetJsonObj(url2, nvps);
			productItem=new ProductList();								
			productItem.Id = Integer.parseInt(proObject.getString("Id"));						
		} catch(Exception e) {
			productItem=null;
		}
		return productItem;
	}
	/**
	 * Returns null only for a null input; otherwise fields are filled in order until the first
	 * missing or unparsable key, so a missing Style leaves Style, Description and LikeCounts at
	 * their defaults.
	 */
	private BrandList GetBrandInfo(JSONObject jsonObject){
		BrandList brandItem=null;
		if (jsonObject != null) {
			brandItem=new BrandList();
			try {
				brandItem.Id = Integer.parseInt(jsonObject.getString("Id"));
				brandItem.Title = jsonObject.getString("Title");
				brandItem.LogoUrl = jsonObject.getString("LogoUrl");
				brandItem.Style = jsonObject.getString("Style");
				brandItem.Description = jsonObject.getString("Description");
				brandItem.LikeCounts= jsonObject.getString("LikeCounts");
							
			} catch (Exception e) {}
		}
		return brandItem;
	}
	
	/**
	 * Expects a non-null array; elements with a missing key or a non-integer id or position are
	 * skipped, so the result is never null but may be shorter than the input.
	 */
	private List<ProductItemImage> GetItemImages(JSONArray jsonArrayItemImages){
		List<ProductItemImage> contList = new ArrayList<ProductItemImage>();
		for (int i = 0; i < jsonArrayItemImages.length(); i++) {				
			try {	
				ProductItemImage cont =new ProductItemImage();	
				JSONObject jsonObject = (JSONObject) jsonArrayItemImages.get(i);			
				
				cont.id=Integer.parseInt(jsonObject.getString("id"));
				cont.position=Integer.parseInt(jsonObject.getString("position"));
				cont.url=jsonObject.getString("url");	
				contList.add(cont);						
			} catch (Exception e) {}
		}
		return contList;
	}
	/**
	 * Pairs each element's pname with its vname; an element lacking either is skipped under the
	 * same rule as GetItemImages.
	 */
	private List<ProductParam> GetPropsName(JSONArray jsonArrayPropsName){
		List<ProductParam> contList = new ArrayList<ProductParam>();
		for (int i = 0; i < jsonArrayPropsName.length(); i++) {				
			try {	
				ProductParam cont =new ProductParam();	
				JSONObject jsonObject = (JSONObject) jsonArrayPropsName.get(i);			
				cont.pname=jsonObject.getString("pname");
				cont.vname=jsonObject.getString("vname");	
				contList.add(cont);						
			} catch (Exception e) {}
		}
		return contList;
	}
	private List<ProductContentInfo> GetItemDesc(JSONArray jsonArrayItemDesc){
		List<ProductContentInfo> contList = new ArrayList<ProductContentInfo>();
		for (int i = 0; i < jsonArrayItemDesc.length(); i++) {				
			try {	
				ProductContentInfo cont =new ProductContentInfo();	
				JSONObject jsonObject = (JSONObject) jsonArrayItemDesc.get(i);			
				cont.content=jsonObject.getString("content");
				// content_type must be an integer string; otherwise the element is skipped even
				// though content was already read.
				cont.content_type =Integer.parseInt(jsonObject.getString("content_type"));	
				contList.add(cont);						
			} catch (Exception e) {}
		}
		return contList;
	}	
	
}
