/*
 * Binds a list of ProductList records to grid cells. getItemView inflates or reuses a
 * worthlist_item view and fills in the name, prices, discount, IsBaoYou label, sales count and
 * source marker. It also loads the product image and sizes it from the screen width passed to the
 * constructor. GetMoney formats every price shown. The list passed in is kept by reference, so
 * addItem grows the caller's list as well.
 */
package com.galvefen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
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

import java.util.List;

public class worthGridviewAdapter extends ListAsGridBaseAdapter {
	private DisplayImageOptions options;
	private int mobileWidth;
	/**
	 * maxW and para are recomputed for every cell and carry no state between calls.
	 */
	private int maxW,pcount = 0;
	private ViewGroup.LayoutParams para;
	List<ProductList> ProductArray;
	private LayoutInflater mInflater;
	private Context context;
	public worthGridviewAdapter(Context context,List<ProductList> ProductArray,int mWidth) {
		super(context);
		this.mobileWidth = mWidth;
		options = new DisplayImageOptions.Builder()
          .showStubImage(R.drawable.jky_jzsbdzdg)
          .showImageForEmptyUri(R.drawable.jky_jzsbdzdg)
          .showImageOnFail(R.drawable.jky_jzsbdzdg)
          .cacheInMemory(true)
          .cacheOnDisc(true)
          .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
          .bitmapConfig(Bitmap.Config.RGB_565)
          .build();
		this.ProductArray = ProductArray;
		this.context = context;
		this.mInflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	@Override
	public Object getItem(int position){
		return this.ProductArray.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	public View getItemView(int position, View convertView,ViewGroup parent) {
		worthGridviewAdapter.ViewHolder holder = null;
		// Only a view carrying a ViewHolder tag is reused; an untagged one is inflated again.
		if ((convertView ==null)||(convertView.getTag() == null)) {
			holder = new worthGridviewAdapter.ViewHolder();
			convertView = mInflater.inflate(R.layout.worthlist_item, null);
			holder.ProducName = (TextView) convertView.findViewById(R.id.ProducName);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.imageView = (ImageView) convertView.findViewById(R.id.ProducImgUrl);
			holder.TmImageView =(ImageView)convertView.findViewById(R.id.ProdFromImg);
			holder.priceDistcount = (TextView) convertView.findViewById(R.id.priceDistcount);
			holder.priceOld =(TextView) convertView.findViewById(R.id.priceOld);
			// The strike-through flag is ORed in so existing paint flags survive. It is applied
			// again on each bind below.
			holder.priceOld.getPaint().setFlags(holder.priceOld.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			holder.isBaoYou =(TextView)convertView.findViewById(R.id.isBaoYou);
			holder.SaleTotal = (TextView)convertView.findViewById(R.id.saleTotal);
			convertView.setTag(holder);
		} else {
			holder = (worthGridviewAdapter.ViewHolder) convertView.getTag();
		}
		// Visibility is set in both branches because a recycled cell keeps whatever state the
		// previous item left.
		if(this.ProductArray.get(position).PFrom != 1){
			holder.TmImageView.setVisibility(View.GONE);
		}else{
			holder.TmImageView.setVisibility(View.VISIBLE);
		}
		holder.ProducName.setText(this.ProductArray.get(position).Name);
		holder.price.setText( GetMoney(this.ProductArray.get(position).NewPrice));
		ImageLoader.getInstance().displayImage(this.ProductArray.get(position).ProductImg1, holder.imageView,options);
		holder.priceDistcount.setText( GetMoney(this.ProductArray.get(position).Discount));
		holder.priceOld.setText("￥"+GetMoney(this.ProductArray.get(position).OldPrice));
		holder.priceOld.getPaint().setFlags(holder.priceOld.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		holder.isBaoYou.setText(this.ProductArray.get(position).IsBaoYou == 1?"包邮":"");
		if (this.ProductArray.get(position).SaleTotal>0){
			holder.SaleTotal.setText("已售"+this.ProductArray.get(position).SaleTotal+"件");
			holder.SaleTotal.setVisibility(View.VISIBLE);
		}else{
			holder.SaleTotal.setVisibility(View.GONE);
		}
		// Half the screen width less 20 pixels, with the height 11/10 of the width under integer
		// division. For example, a 720-pixel screen gives maxW 340 and an image 340 wide by 374
		// tall.
		this.maxW = this.mobileWidth / 2 - 20;
		this.para = holder.imageView.getLayoutParams();
		this.para.height =this.maxW * 11 / 10;
		this.para.width = this.maxW;
		holder.imageView.setLayoutParams(this.para);
		return convertView;
	}
	
	public void addItem(ProductList item) {
		this.ProductArray.add(item);
	}
	
	/**
	 * Rounds to one decimal and drops a trailing ".0". For example, 12.34 becomes 123.4, rounds to
	 * 123 and prints "12.3"; 12.96 gives 130, then "13.0", then "13". A null price fails on
	 * unboxing, and the catch returns an empty string.
	 */
	public String GetMoney(Double price){
		String s = "";
		try {
			s = String.valueOf(Math.round(price * 10) / 10.0);
			// indexOf > 0 requires at least one digit before ".0", and replace removes every ".0"
			// in the text.
			if (s.indexOf(".0") > 0) {
				s = s.replace(".0", "");
			}
		} catch (Exception e) {
			s = "";
		}
		return s;
	}

	class ViewHolder {
		TextView ProducName, price,priceDistcount,priceOld,isBaoYou,SaleTotal;
		ImageView imageView,TmImageView;
	}
	@Override
	public int getItemCount() {
		return this.ProductArray.size();
	}
	
}
