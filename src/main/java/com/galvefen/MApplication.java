/*
 * Holds process-wide static state for the app: version constants, the site address, the chat SDK
 * app id, and shared product caches keyed by string. onCreate replaces the three cache maps with
 * empty ones and configures the image loader once for the process.
 */
package com.galvefen;

import android.app.Application;

import com.lorvalia.entities.ProductBrand;
import com.lorvalia.entities.ProductList;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class MApplication extends Application
{
	/**
	 * Version number and version name.
	 */
	public static int currentVesionNumber=23;
	public static String currentVesion="v1.4.0";
	
	public static String WebUrl="http://www.shop-site.example/";
  
	/**
	 * These three maps are null until onCreate runs, so they must be read only after the
	 * application is created.
	 */
	public static HashMap<String,List<ProductBrand>> productBrandList;//商品品牌列表
	public static HashMap<String,List<ProductList>> productClassFirstList;//商品分类第一层
	public static HashMap<String,List<ProductList>> productListZDG;//二层分类-热销和全部关键字搜索
	
	/**
	 * Static default of true.
	 */
	public static boolean isCollect =true;//收藏单品弹框显示
	/**
	 * ContentActivity passes this id to WXAPIFactory when it creates its IWXAPI.
	 */
	public static String WX_APP_ID="YOUR_WX_APP_ID";
	/**
	 * Set once, when the class loads.
	 */
	public static Date preOnPauseDate=new Date();
	public static List<ProductList> mainIndexData=null;
	
    public void onCreate() 
    {
        super.onCreate();
        
        productBrandList=new HashMap<String,List<ProductBrand>>();
        productClassFirstList=new HashMap<String,List<ProductList>>();
        productListZDG=new HashMap<String,List<ProductList>>();
     // 新建一个ImageLoaderConfiguration对象，然后配置好需要的参数。然后通过ImageLoader.getInstance.init(config)来进行配置
    	ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getBaseContext()) 
		 .threadPriority(Thread.NORM_PRIORITY-2) 
		 .denyCacheImageMultipleSizesInMemory() 
		 .discCacheFileNameGenerator(new Md5FileNameGenerator()) 
		 .memoryCache(new LruMemoryCache(2*1024*1024)) 
		 .memoryCacheSize(2*1024*1024) 
		 .discCacheSize(100*1024*1024) 
		 .discCacheFileCount(200) 
		 .tasksProcessingOrder(QueueProcessingType.LIFO) 
		 .build(); 
    	// Initialize ImageLoader with configuration. 
    	ImageLoader.getInstance().init(config);
        
    }
}
