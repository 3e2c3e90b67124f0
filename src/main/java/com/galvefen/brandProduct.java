/*
 * Shows one brand's page. onCreate reads the brand id, title, banner image URL and discount text
 * from the launching Intent and fills the header views. It then hosts a WorthFragment in
 * fragment_container, passing the brand id and the screen width as arguments. onResume and onPause
 * report visible time to MobclickAgent and must stay paired.
 */
package com.galvefen;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

public class brandProduct extends FragmentActivity {
	private int mobileWidth;
	private DisplayImageOptions options;
	private TextView title;
	private FragmentTransaction fragmentTransaction;
	private FragmentManager fragmentManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brandprouct);
		
		fragmentManager = getSupportFragmentManager();
		Intent mintent = getIntent();
		// A missing "brandid" extra yields 0, and that 0 is still passed on to the fragment.
		int brandId =  mintent.getIntExtra("brandid", 0);
		String cTitle = mintent.getStringExtra("ctitle");
		String imgUrl =  mintent.getStringExtra("curl");
		String disCount  =  mintent.getStringExtra("disc");
		
		title = (TextView)findViewById(R.id.top_category);
		title.setText(cTitle);
		TextView tvDiscount = (TextView)findViewById(R.id.priceDistcount);
		tvDiscount.setText(disCount);
		ImageView img = (ImageView)findViewById(R.id.top_img);
		// One placeholder drawable covers loading, an empty URL and a failed load. Images are
		// cached in memory and on disk and decoded as RGB_565, which takes two bytes per pixel
		// instead of four.
		options = new DisplayImageOptions.Builder()
		   .showStubImage(R.drawable.jky_jzsbd)
		   .showImageForEmptyUri(R.drawable.jky_jzsbd)
		   .showImageOnFail(R.drawable.jky_jzsbd)
		   .cacheInMemory(true)
		   .cacheOnDisc(true)
		   .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		   .bitmapConfig(Bitmap.Config.RGB_565)
		   .build();
		ImageLoader.getInstance().displayImage(imgUrl, img,options);
		
		WindowManager wm = (WindowManager)this.getBaseContext().getSystemService(Context.WINDOW_SERVICE);
		// Screen width in pixels, for example 720 on a 720-pixel-wide screen; it is handed to the
		// fragment as "mwidth".
		this.mobileWidth = wm.getDefaultDisplay().getWidth();
		
		try {
            WorthFragment fragment = new WorthFragment();
            fragmentTransaction = fragmentManager.beginTransaction();
            Bundle bundle = new Bundle();
            bundle.putInt("brandid", brandId);
            bundle.putInt("bigclass", 0);
            bundle.putInt("mwidth", this.mobileWidth);
            fragment.setArguments(bundle);
			fragmentTransaction.replace(R.id.fragment_container, fragment);
			// commitAllowingStateLoss lets the replace go through even after the activity state
			// was saved, where commit() would throw; in that case the fragment may not be
			// restored.
			fragmentTransaction.commitAllowingStateLoss();
		} catch (Exception e) {
		}
	}
	
	@Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
 
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
