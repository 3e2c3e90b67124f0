/*
 * Adapts a list of product classes for a grid. Each cell shows the class name and an image that
 * ImageLoader fetches from a URL built from the class Id. Tapping a cell opens product_list for
 * that class. Cells are recycled, with a ViewHolder stored in the view tag.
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
import android.widget.TableLayout;
import android.widget.TextView;

import com.lorvalia.entities.ProductClass;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class SearchGridviewAdapter extends BaseAdapter {
	List<ProductClass> ProductClassArray;	
	private LayoutInflater mInflater;
	private  Context context;
	/**
	 * Base for image URLs. Class Id 25 gives imgWeb + "/upload/pclass/25.jpg".
	 */
	private String imgWeb="http://img.catalog.example";
	private int pcount=0;
	
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showStubImage(R.drawable.jky_jzsbd)//设置图片下载期间显示的图片
	.showImageForEmptyUri(R.drawable.jky_jzsbd)//设置图片Uri为空或是错误的时候显示的图片
	.showImageOnFail(R.drawable.jky_jzsbd)//设置图片加载或解码过程中发生错误显示的图片	
	.cacheInMemory(true)//设置下载的图片是否缓存在内存中
	.cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
	.imageScaleType(ImageScaleType.NONE)// 缩放类型	
	.bitmapConfig(Bitmap.Config.RGB_565)//设置图片的解码
	.build();
	
	/**
	 * Adds to the list the constructor stored, so the caller's list changes too. The caller must
	 * notify the adapter afterwards.
	 */
	public void addItem(ProductClass item) {ProductClassArray.add(item);}
	
	public SearchGridviewAdapter(Context context,List<ProductClass> ProductClassArray) {	
		this.ProductClassArray = ProductClassArray;
		this.context=context;
        mInflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
	}

	class ViewHolder {		
		TextView pName;
		ImageView pImg;
	}

	@Override
	public int getCount() {
		return ProductClassArray.size();
	}

	@Override
	public Object getItem(int position) {
		return ProductClassArray.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled view without a holder tag is inflated again instead of being cast.
		if (convertView == null || convertView.getTag()==null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.activity_search_item,null);
			holder.pName = (TextView)convertView.findViewById(R.id.pName);
			holder.pImg = (ImageView)convertView.findViewById(R.id.pImg);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		holder.pName.setText(ProductClassArray.get(position).Name);
		
		ImageLoader.getInstance().displayImage(imgWeb + "/upload/pclass/" + ProductClassArray.get(position).Id + ".jpg", holder.pImg, options);
		
		// The values are captured as finals for this position. Each binding sets a new listener,
		// so a recycled cell opens its current class and not the one it showed before.
		final String CTitle = ProductClassArray.get(position).Name;
		final int bigClass = ProductClassArray.get(position).PId;
		final int smlClass = ProductClassArray.get(position).Id;
		
		TableLayout itemtable = (TableLayout)convertView.findViewById(R.id.itemtable);
		itemtable.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Intent intent = new Intent(); 
				intent.setClass(context, product_list.class);
				// Only the class ids and the title are sent. No "channel" or "sex" extra is
				// included.
				intent.putExtra("bigclass",bigClass); 
				intent.putExtra("smlclass",smlClass); 
				intent.putExtra("ctitle",CTitle); 
				// FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a non-activity
				// context, such as the application context SearchFragment passes in.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
		        context.startActivity(intent); 
			}
		});
		
		return convertView;
	}
}
