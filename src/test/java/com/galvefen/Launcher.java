/*
 * Runs the app's home screen inside Robolectric with native graphics and records what it shows. It
 * starts the server through AppRun, builds MainActivity, and waits until the product list has an
 * adapter and the ad pager exists. It then prints the product names and the ad count, and draws
 * the window's decor view into a PNG file.
 */
package com.galvefen;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.lorvalia.entities.ProductList;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the stand-in shop server and the app as the launcher does, waits for the home screen's
 * loads, prints what it shows and saves a picture of it to target/home.png.
 * Run with: mvn test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	@Test
	public void run() throws Exception {
		AppRun.server();
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ListView list = (ListView) main.findViewById(R.id.GV_DataBind);
		// Both conditions are polled because the list adapter and the ad pager each appear only
		// after a load, and reading either one earlier would fail on null.
		AppRun.waitFor(() -> list.getAdapter() != null && main.findViewById(R.id.viewPager) != null);
		// The fixed pause, followed by a wait whose condition is already true, gives pending work
		// a chance to settle before the screen is read.
		Thread.sleep(1000);
		AppRun.waitFor(() -> true);
		// The list holds its adapter wrapped in a HeaderViewListAdapter, so the product adapter is
		// unwrapped before it is counted and read.
		ProductGridviewAdapter products = (ProductGridviewAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		System.out.println("Home list: " + products.getItemCount() + " products");
		for (int i = 0; i < products.getItemCount(); i++)
			System.out.println("  " + ((ProductList) products.getItem(i)).Name);
		System.out.println("Ads: " + ((ViewPager) main.findViewById(R.id.viewPager)).getAdapter().getCount());
		View screen = main.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, and the NATIVE graphics mode set on the
		// class is what lets this draw produce pixels.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		// The path is relative to the working directory, and FileOutputStream throws if the target
		// directory does not exist.
		FileOutputStream out = new FileOutputStream("target/home.png");
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: target/home.png");
	}
}
