/*
 * Supplies the count, items and per-item views of ProductList entries to ListAsGridBaseAdapter.
 * Each view is a square product image with its price below. Images load through Universal Image
 * Loader straight from the entity's ProductImg, with no prefix added. The square's size comes from
 * the width given to the constructor and is set again on every bind. addItem only appends, so
 * callers must refresh the adapter afterwards.
 */
package com.galvefen;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvalia.Control.ListAsGridBaseAdapter;
import com.lorvalia.entities.ProductList;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.text.DecimalFormat;
import java.util.List;

public class BrandStoreGridViewAdapter extends ListAsGridBaseAdapter {
	
	private LayoutInflater mInflater;
	private Context context;
	private int maxW, mobileWidth;
	private ViewGroup.LayoutParams para;
	DisplayImageOptions options ;
	List<ProductList> ProductArray;
	public BrandStoreGridViewAdapter(Context context,List<ProductList> ProductArray,int mWidth) {
		super(context);
		// The width this adapter sizes images from, as the caller passes it; each image square is
		// 10 px narrower than it.
		mobileWidth = mWidth;
		options = new DisplayImageOptions.Builder()
        .showStubImage(R.drawable.default_bg_720) 			// 设置图片下载期间显示的图片
        .showImageForEmptyUri(R.drawable.default_bg_720) 	// 设置图片Uri为空或是错误的时候显示的图片
        .showImageOnFail(R.drawable.default_bg_720) 		// 设置图片加载/解码过程中错误时候显示的图片
        .cacheInMemory(true) 						// 设置下载的图片是否缓存在内存中
        .cacheOnDisk(true) 	 						// 设置下载的图片是否缓存在SD卡中
        .imageScaleType(ImageScaleType.NONE) 
        .bitmapConfig(Bitmap.Config.RGB_565) 		// 设置图片的解码类型
        .build();		
		this.ProductArray = ProductArray;
		this.context = context;
		mInflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public View getItemView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled view without a holder tag is inflated fresh, like a missing one.
		if(convertView == null || convertView.getTag() == null)
		{
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_item1, null);
			holder.productImg = (ImageView)convertView.findViewById(R.id.productImg);
			holder.productPrice = (TextView)convertView.findViewById(R.id.productPrice);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)convertView.getTag();
		}
		ImageLoader.getInstance().displayImage(ProductArray.get(position).ProductImg, holder.productImg, options);
		
		// Applied on every bind, not only at inflate; for example a width of 350 gives a 340 by
		// 340 image.
		maxW = mobileWidth - 10;
		para = holder.productImg.getLayoutParams();
		para.height = maxW;
		para.width = maxW;       
		holder.productImg.setLayoutParams(para);	
		holder.productPrice.setText("￥"+GetMoney(ProductArray.get(position).NewPrice));
		return convertView;
	}
	
	@Override	
	public Object getItem(int position) {
		return ProductArray.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void addItem(ProductList item) {  
		ProductArray.add(item);  
    }  
	
	/**
	 * ListAsGridBaseAdapter takes the item count from here, not from getCount.
	 */
	@Override
	public int getItemCount() {
		return ProductArray.size();
	}
	
	/**
	 * Always two decimals with no forced integer digit, so 12.5 gives "12.50" and 0.5 gives ".50".
	 * A null price falls into the catch and yields an empty string.
	 */
	public String GetMoney(Double price){
		String s = "";
		try
		{		
			DecimalFormat df = new DecimalFormat("###.00");
			s= df.format(price);
		}
		catch(Exception e)
		{
			
		}
		return s;
	}
	private class ViewHolder {
		ImageView productImg;
		TextView productPrice;
	}
}
