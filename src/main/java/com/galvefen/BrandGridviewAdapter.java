/*
 * Binds each ProductBrand to a sale_item row: logo, name, remaining time, lowest discount, and
 * three product pictures, each with its price and discount. Rows are recycled through a ViewHolder
 * kept in the view tag, and picture sizes are set only when a row is inflated. Universal Image
 * Loader loads images asynchronously with one shared options object; every path from the entities
 * is prefixed with imgWeb. Tapping a row opens brandProduct for that brand. addItem only appends,
 * so the caller must call notifyDataSetChanged afterwards.
 */
package com.galvefen;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvalia.comp.DateUtil;
import com.lorvalia.entities.ProductBrand;
import com.lorvalia.entities.ProductBrandProductInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.Date;
import java.util.List;

public class BrandGridviewAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
	private Context context;
	private int mobileWidth;
	/**
	 * Scratch references reused for each newly inflated row's picture sizes.
	 */
	private ViewGroup.LayoutParams para;
	private ViewGroup.LayoutParams para1;
	private ViewGroup.LayoutParams para2;
	List<ProductBrand> contArray;
    /**
     * Prefix put in front of every relative image path read from ProductBrand and
     * ProductBrandProductInfo.
     */
    private String imgWeb="http://img.storefront.example";
    DisplayImageOptions options;
    
	public BrandGridviewAdapter(Context context,List<ProductBrand> contArray,int mWidth) { 
		options = new DisplayImageOptions.Builder()
        .showStubImage(R.drawable.jky_bg) 			// 设置图片下载期间显示的图片
        .showImageForEmptyUri(R.drawable.jky_bg) 	// 设置图片Uri为空或是错误的时候显示的图片
        .showImageOnFail(R.drawable.jky_bg) 		// 设置图片加载/解码过程中错误时候显示的图片
        .cacheInMemory(true) 						// 设置下载的图片是否缓存在内存中
        .cacheOnDisc(true) 	 						// 设置下载的图片是否缓存在SD卡中
        .imageScaleType(ImageScaleType.NONE) 
        .bitmapConfig(Bitmap.Config.RGB_565) 		// 设置图片的解码类型
        .build();									// 构建完成
         
		this.contArray = contArray;
		this.context = context;
		mInflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mobileWidth = mWidth;
		
	}
	
	@Override
	public int getCount() {
		return contArray.size();
	}
	
	@Override
	public Object getItem(int position) {
		return contArray.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public View getView(final int position,View convertView, ViewGroup parent) {
 		ViewHolder holder;
		// A view without a holder tag is treated like a missing one and is inflated fresh.
		if(convertView == null || convertView.getTag() == null)
		{
			holder = new ViewHolder();	
			convertView = mInflater.inflate(R.layout.sale_item,null);
			holder.BrandZhe = (TextView)convertView.findViewById(R.id.priceDistcount);
			holder.BrandName = (TextView)convertView.findViewById(R.id.brand_name);
			holder.BrandLogo = (ImageView)convertView.findViewById(R.id.brand_logo);
			holder.Img1 = (ImageView)convertView.findViewById(R.id.brand_pic_1);
			holder.Img2 = (ImageView)convertView.findViewById(R.id.brand_pic_2);
			holder.Img3 = (ImageView)convertView.findViewById(R.id.brand_pic_3);
			holder.Price1 = (TextView)convertView.findViewById(R.id.productPrice1);
			holder.Price2 = (TextView)convertView.findViewById(R.id.productPrice2);
			holder.Price3 = (TextView)convertView.findViewById(R.id.productPrice3);
			holder.zhe1 = (TextView)convertView.findViewById(R.id.productZhe1);
			holder.zhe2 = (TextView)convertView.findViewById(R.id.productZhe2);
			holder.zhe3 = (TextView)convertView.findViewById(R.id.productZhe3);
			holder.BrandTime = (TextView)convertView.findViewById(R.id.salt_time);
			
			// With a 720 px width, the main picture becomes 480 wide by 490 high and each small
			// picture 240 by 240.
			int img1W = mobileWidth*2/3;
			int img2W = img1W/2;
			
			para = holder.Img1.getLayoutParams();
			para.height = img1W+10;
			para.width = img1W;       
			holder.Img1.setLayoutParams(para);
			
			
			para1 = holder.Img2.getLayoutParams();
			para1.height = img2W;
			para1.width = img2W;       
			holder.Img2.setLayoutParams(para1);
			
			
			para2 = holder.Img3.getLayoutParams();
			para2.height = img2W;
			para2.width = img2W;       
			holder.Img3.setLayoutParams(para2);
			
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)convertView.getTag();
		}
		ImageLoader.getInstance().displayImage(imgWeb+contArray.get(position).ImgUrlSml, holder.BrandLogo,options);
	
		List<ProductBrandProductInfo> pInfoList = contArray.get(position).ProductInfo;
		// When ProductInfo is present it must hold at least three entries, or get(2) throws; when
		// it is null, the prices and pictures of a recycled row are cleared.
		if(pInfoList != null){
			
			holder.Price1.setText("￥"+GetMoney(pInfoList.get(0).NewPrice));
			holder.Price2.setText("￥"+GetMoney(pInfoList.get(1).NewPrice));
			holder.Price3.setText("￥"+GetMoney(pInfoList.get(2).NewPrice));
			holder.zhe1.setText(GetMoney(pInfoList.get(0).disCount)+"折");
			holder.zhe2.setText(GetMoney(pInfoList.get(1).disCount)+"折");
			holder.zhe3.setText(GetMoney(pInfoList.get(2).disCount)+"折");
			
			ImageLoader.getInstance().displayImage(imgWeb+pInfoList.get(0).ProductImg, holder.Img1,options);
			ImageLoader.getInstance().displayImage(imgWeb+pInfoList.get(1).ProductImg, holder.Img2,options);
			ImageLoader.getInstance().displayImage(imgWeb+pInfoList.get(2).ProductImg, holder.Img3,options);
		}else{
			holder.Price1.setText("");
			holder.Price2.setText("");
			holder.Price3.setText("");
			holder.zhe1.setText("");
			holder.zhe2.setText("");
			holder.zhe3.setText("");
			// A null URI shows the showImageForEmptyUri drawable, which replaces pictures left
			// over from the row's previous item.
			ImageLoader.getInstance().displayImage(null, holder.Img1,options);
			ImageLoader.getInstance().displayImage(null, holder.Img2,options);
			ImageLoader.getInstance().displayImage(null, holder.Img3,options);
		}
		holder.BrandName.setText(contArray.get(position).Name);	
		
		// Prefixes the text from GetLimitDate, for example "3天" or "5小时".
		holder.BrandTime.setText("剩"+GetLimitDate(contArray.get(position).EndDateStr));
		holder.BrandZhe.setText(GetMoney(contArray.get(position).DisCount)+"折起");
		
		
		// Copied into finals at bind time, and each bind sets a fresh listener, so a recycled row
		// opens the brand it currently shows.
		final int BrandId = contArray.get(position).brandId;
		final String cTitle = contArray.get(position).Name;
		final String cUrl = imgWeb+contArray.get(position).ImgUrlSml;
		// Reuses the text just formatted, for example "3.5折起", rather than formatting the discount
		// again.
		final String disc = holder.BrandZhe.getText().toString();
			
		final LinearLayout itemtable = (LinearLayout)convertView.findViewById(R.id.brandTab);			
		itemtable.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				Intent intent = new Intent();
		    	intent.putExtra("brandid",BrandId);
		    	intent.putExtra("ctitle", cTitle);
		    	intent.putExtra("curl", cUrl);
		    	intent.putExtra("disc", disc);
		    	intent.setClass(context, brandProduct.class);
		    	// Needed because the context may be an application context (BrandFragment passes
		    	// one), and starting an activity from a non-activity context requires a new task.
		    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);	
		    	context.startActivity(intent);
			}
		});
		
		return convertView;
	}
	
	public void addItem(ProductBrand item) {  
        contArray.add(item);  
    }  
	/**
	 * Rounds to one decimal through round(x*10)/10: 3.46 gives 34.6, then 35, then "3.5". "8.0"
	 * becomes "8" and "10.0" becomes "10". A null price throws inside the try and yields an empty
	 * string.
	 */
	public String GetMoney(Double price){
		String s;
		try
		{		
			// 保留一位小数, 整数时去掉 ".0"
			s = String.valueOf(Math.round(price.doubleValue() * 10.0) / 10.0);
			if(s.indexOf(".0")>0)
				s=s.replace(".0", "");
			
		}
		catch(Exception e)
		{
			s = "";
		}
		return s;
	}
	
	/**
	 * Uses the day count from DateUtil between the parsed end date and now; at zero or below it
	 * switches to hours, floored at 1, so a past end shows "1小时" rather than zero or a negative
	 * value.
	 */
	public String GetLimitDate(String dateStr){
		String s ="";
		long days = DateUtil.GetDay(DateUtil.GetParseDateTime(dateStr),new Date());
		if(days<=0){	
			long hours = DateUtil.GetHour(DateUtil.GetParseDateTime(dateStr),new Date());
			if(hours <= 0 )
				hours=1;
			s=hours+"小时";
		}else{
			s=days+"天";
		}
		return s;
	}
	private class ViewHolder {
		TextView zhe1,zhe2,zhe3,BrandName,BrandTime,Price1,Price2,Price3,BrandZhe;
		ImageView BrandLogo,Img1,Img2,Img3;
	}
	
}
