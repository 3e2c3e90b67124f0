/*
 * Binds ProductList items to list_item rows for a ListAsGridBaseAdapter, reusing row views through
 * a ViewHolder stored in the view tag. Images go through ImageLoader with one placeholder for
 * loading, empty and failed URIs, cached in memory and on disk. The adapter holds the list it is
 * given and appends to it with addItem, leaving notifyDataSetChanged to the caller. It also shows
 * or hides an optional go-to-top button depending on the position being drawn.
 */
package com.galvefen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvalia.Control.ListAsGridBaseAdapter;
import com.lorvalia.comp.CFun;
import com.lorvalia.entities.ProductList;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class ProductGridviewAdapter extends ListAsGridBaseAdapter {
	private int maxW;
	private ViewGroup.LayoutParams para;
	private Context context;
	private LayoutInflater mInflater;
	List<ProductList> ProductArray;
	private int pcount = 0;
	/**
	 * Optional; when null, getItemView leaves visibility alone.
	 */
	private ImageButton goTop = null;
	private int minPosition=0;
	private DisplayImageOptions options ; 
	private int mobileWidth;
	/**
	 * Keeps a reference to pArray rather than a copy, so items added through addItem change that
	 * list.
	 */
	public ProductGridviewAdapter(Context context,List<ProductList> pArray,int mWidth) {
		super(context);
		mobileWidth = mWidth;
		options= new DisplayImageOptions.Builder()  
				.showStubImage(R.drawable.jky_jzsbd)   //设置图片正在下载期间显示的图片  
				.showImageForEmptyUri(R.drawable.jky_jzsbd)  //设置图片资源uri为空的时候显示的图片  
				.showImageOnFail(R.drawable.jky_jzsbd)  //设置图片加载/解码过程中错误时候显示的图片  
				.cacheInMemory(true)//设置下载的图片是否缓存在内存中  
				.cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中   
				.imageScaleType(ImageScaleType.NONE)//设置图片的缩放方式  
				.bitmapConfig(Bitmap.Config.RGB_565)//设置图片的解码类型  
				.build();//构建完成  
		ProductArray = pArray;
		this.context = context;
		mInflater = (LayoutInflater) this.context 
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	@Override
	public Object getItem(int position) {
		
		return ProductArray.get(position);
	}
	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Rows past position 5 show the button, e.g. drawing position 6 shows it and drawing
		// position 3 hides it; the last row drawn decides.
		if(goTop!=null){
			if(position>5){
				goTop.setVisibility(View.VISIBLE);	
			}else{
				goTop.setVisibility(View.GONE);	
			}
		}
		// A recycled view without a ViewHolder tag is treated like no view and a new row is
		// inflated.
		if (convertView == null || convertView.getTag() == null) {	
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_item, null);	
			holder.imageView = (ImageView) convertView  
					.findViewById(R.id.ProducImgUrl);
			holder.price = (TextView) convertView  
					.findViewById(R.id.price);
			holder.priceOld = (TextView)convertView  
					.findViewById(R.id.priceOld);
			// Strike-through is added once at inflation; the paint flag stays on the view when it
			// is recycled.
			holder.priceOld.getPaint().setFlags(holder.priceOld.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); // 设置中划线	
			holder.priceDistcount = (TextView)convertView  
					.findViewById(R.id.priceDistcount);
			holder.ProducName = (TextView) convertView  
					.findViewById(R.id.ProducName);
			holder.isBaoYou = (TextView)convertView  
					.findViewById(R.id.isBaoYou);
			holder.SaleTotal = (TextView)convertView  
					.findViewById(R.id.saleTotal);
			convertView.setTag(holder);
		} else {	
			holder = (ViewHolder)convertView.getTag();
		}

		// Every field is rebound on each call because a recycled row still holds the previous
		// item's values; sales count is hidden when zero.
		holder.ProducName.setText(ProductArray.get(position).Name);
		ImageLoader.getInstance().displayImage(ProductArray.get(position).ProductImg, holder.imageView, options);
		holder.price.setText(CFun.GetMoney(ProductArray.get(position).NewPrice));	
		holder.priceOld.setText("￥"+CFun.GetMoney(ProductArray.get(position).OldPrice));
		holder.isBaoYou.setText(ProductArray.get(position).IsBaoYou==1?"包邮":"");
		holder.priceDistcount.setText(CFun.GetMoney(ProductArray.get(position).Discount));
		if(ProductArray.get(position).SaleTotal>0){
			holder.SaleTotal.setText("已售"+ProductArray.get(position).SaleTotal+"件");
			holder.SaleTotal.setVisibility(View.VISIBLE);	
		}else{
			holder.SaleTotal.setVisibility(View.GONE);
		}
		return convertView;
    }
	/**
	 * Does not notify; the caller must call notifyDataSetChanged after adding.
	 */
	public void addItem(ProductList item) {
		ProductArray.add(item);  
    } 
	
	class ViewHolder {
		ImageView imageView;
		TextView ProducName;	
		TextView price;
		TextView priceOld;
		TextView priceDistcount;
		TextView isBaoYou;
		TextView SaleTotal;
	}
	 @Override
	    public int getItemCount() {
	        return ProductArray.size();
	    }
	 
	 public void setGoBtn(ImageButton gotop){
		 this.goTop = gotop;
	 }
}
