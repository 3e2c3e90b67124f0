/*
 * Fills a grid of worth_item cells from a caller-owned list of ProductList entries and reuses cell
 * views through a ViewHolder stored as each view's tag. Each bind sets the name, the rounded
 * prices and a struck-through old price, starts an image load through the shared ImageLoader, and
 * attaches a fresh click listener built from that row's fields. GetMoney formats every price that
 * is shown.
 */
package com.galvefen;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.lorvalia.entities.ProductList;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

/**
 * Grid adapter for products. Each cell opens ContentActivity with the product's name, link, web id,
 * share image, id and prices.
 */
public class NewWorthGridViewAdapter extends BaseAdapter {

	private Context context;
	private int maxW;
	private ViewGroup.LayoutParams para;
	private LayoutInflater mInflater;
	/**
	 * Held by reference, not copied, so changes made by the caller or by addItem show up in
	 * getCount and getView.
	 */
	List<ProductList> ProductArray;
	private String imgWeb = "http://img.shop.example";
	private int pcount = 0;

	/**
	 * mWidth is stored but not read. Images are loaded without scaling, cached in memory and on
	 * disk, and decoded as RGB_565.
	 */
	public NewWorthGridViewAdapter(Context context,
			List<ProductList> ProductArray, int mWidth) {
		mobileWidth = mWidth;
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.jky_jzsbdv)
				.showImageForEmptyUri(R.drawable.jky_jzsbdv)
				.showImageOnFail(R.drawable.jky_jzsbdv).cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.NONE)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		this.ProductArray = ProductArray;
		this.context = context;
		mInflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Return the number of products
	 */
	public int getCount() {
		return ProductArray.size();
	}

	/**
	 * Get an item by a specific index
	 */
	public Object getItem(int index) {
		return ProductArray.get(index);
	}

	/**
	 * Get the id of an item by index
	 */
	public long getItemId(int index) {
		// The position doubles as the id, so ids are not stable when the list changes.
		return index;
	}

	class ViewHolder {
		TextView ProducName;
		ImageView imageView;
		TextView price, priceDistcount, priceOld, isBaoYou;
	}

	private int mobileWidth;
	private DisplayImageOptions options;

	/**
	 * Get a View that displays the data at the specified position in the data
	 * set.
	 */
	public View getView(final int index, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// A recycled view is reused only when it carries a holder tag. Otherwise a new cell is
		// inflated and its child views are looked up once.
		if (convertView != null && convertView.getTag() != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.worth_item, null);
			holder.ProducName = (TextView) convertView.findViewById(R.id.ProducName);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.imageView = ((ImageView) convertView.findViewById(R.id.ProducImgUrl));

			holder.priceDistcount = (TextView) convertView.findViewById(R.id.priceDistcount);
			holder.priceOld = (TextView) convertView.findViewById(R.id.priceOld);
			// The strike-through flag is OR-ed into the paint once at inflation and stays on the
			// reused view, so later binds only set the text.
			holder.priceOld.getPaint().setFlags(holder.priceOld.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			holder.isBaoYou = (TextView) convertView.findViewById(R.id.isBaoYou);
			convertView.setTag(holder);
		}

		holder.ProducName.setText(ProductArray.get(index).Name);
		holder.price.setText(GetMoney(ProductArray.get(index).NewPrice));
		// The stub image shows until the load finishes, and the same drawable appears for an empty
		// URI or a failed load.
		ImageLoader.getInstance()
				.displayImage(ProductArray.get(index).ProductImg, holder.imageView, options);

		holder.priceDistcount.setText(GetMoney(ProductArray.get(index).Discount));
		holder.priceOld.setText("￥"	+ GetMoney(ProductArray.get(index).OldPrice));

		final String Producturl = ProductArray.get(index).SpreadUrl;
		final String Productname = ProductArray.get(index).Name;
		final String imgUrl = ProductArray.get(index).ProductImgWX;
		final String webId = "goz.aspx?id=" + ProductArray.get(index).Id;
		final String pId = ProductArray.get(index).Id + "";
		final String pPrice = GetMoney(ProductArray.get(index).NewPrice);
		// ShowPrice is the formatted new price only when IsPromotion is above 0, and "0"
		// otherwise. For Id 123, webId becomes goz.aspx?id=123.
		final String ShowPrice = ProductArray.get(index).IsPromotion > 0 ? pPrice : "0";
		
		TableLayout itemtable = (TableLayout) convertView
				.findViewById(R.id.itemtable);

		// A new listener is set on every bind and replaces the one left by the view's previous
		// row, so a click always uses the current row's captured values.
		itemtable.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.putExtra("Productname", Productname);
				intent.putExtra("producturl", Producturl);
				intent.putExtra("webid", webId);
				intent.putExtra("imgurl", imgUrl);
				intent.putExtra("pid", pId);
				intent.putExtra("pprice", pPrice);
				intent.putExtra("showprice", ShowPrice);
				intent.setClass(context, ContentActivity.class);

				// NEW_TASK lets startActivity work when context is not an Activity, such as an
				// application context.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});

		return convertView;
	}

	/**
	 * Appends to the shared list without notifying the grid, which shows the new item only after
	 * notifyDataSetChanged.
	 */
	public void addItem(ProductList item) {
		ProductArray.add(item);
	}

	public String GetMoney(Double data) {
		String s = "";
		try {
			// Rounds to one decimal place and then drops a ".0". For example, 12.34 becomes 123.4,
			// rounds to 123 and gives 12.3, while 12.0 gives "12.0", which becomes "12". A null
			// argument throws on unboxing, and the catch turns that into an empty string.
			s = String.valueOf(Math.round(data * 10) / 10.0);
			if (s.indexOf(".0") > 0) {
				s = s.replace(".0", "");
			}
		} catch (Exception e) {
		}
		return s;
	}

}
