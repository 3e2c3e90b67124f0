/*
 * Shows one product page in a WebView, set up from intent extras, with a bottom panel for
 * collecting and sharing the product. onCreate reads the extras, sets up and loads the page
 * through openBrowser, then wires the collect and share buttons. Both buttons start background
 * threads that report back through the handler field as message codes 0, 1 or 7. The collect state
 * is kept twice: as the button's Integer tag (1 collected, 0 not) and in MainPreferences. webSite
 * and shareText, used when sharing, are only completed at the end of onCreate, when a web id is
 * given.
 */
package com.galvefen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvalia.comp.HttpImage;
import com.lorvalia.comp.MainPreferences;
import com.lorvalia.comp.ProductUtils;
import com.lorvalia.comp.ShowDialog;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.umeng.analytics.MobclickAgent;

public class ContentActivity extends Activity 
{
	private WebView webView;
	private RelativeLayout totalPanel;
    private Button btnShow;
    /**
     * Page address from the "producturl" extra; openBrowser loads it, and the error handler
     * reloads it.
     */
    String url;
    /**
     * SMS body, set only when the "webid" extra is non-empty; otherwise it stays null and the
     * share button is hidden.
     */
    private String shareText;
    /**
     * Product image address; GetWXImg rewrites it before the share thumbnail is downloaded.
     */
    private String imgUrl;
    /**
     * Share-choice dialog, rebuilt on each tap of the share button and dismissed by its buttons or
     * by the handler after message 0 or 1.
     */
    private Dialog loadingDialog;
    private String productname;
    private String webSite = "http://www.shop-site.example";
    /**
     * Thumbnail bytes written by the share thread before it sends message 1; sendWXHY reads them
     * on the main thread.
     */
    private byte[] imgByte;
    String mCode;
    /**
     * Page-loading dialog shown in onPageStarted and dismissed 2 seconds after onPageFinished.
     */
    private Dialog dlog;
    private String pId;//商品ID
    private String pPrice;//商品价格
    private Button btnCollect;
    private Drawable dLeftOn;
    private Drawable dLeftOff;
    private IWXAPI api;
    private Context context;
    /**
     * Must be given a context through initPrefences before any get or set call; onCreate does this
     * first.
     */
    MainPreferences mPreferences=new MainPreferences();
    /**
     * Null until assigned later in onCreate. The threads that use it start from click listeners,
     * which can only fire after onCreate returns.
     */
    private Handler handler = null;
    
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);
        
        context=ContentActivity.this;
        api = WXAPIFactory.createWXAPI(this, MApplication.WX_APP_ID);
        
        // initPrefences has to run before getMCode, or the code cannot be read.
        mPreferences.initPrefences(context);
        mCode=mPreferences.getMCode();
        
        totalPanel=(RelativeLayout)findViewById(R.id.bottom_side);
        btnShow=(Button)findViewById(R.id.showBar);
        btnShow.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v) 
			{
				if(totalPanel.getVisibility()==View.GONE)
				{
					totalPanel.setVisibility(View.VISIBLE);
				}
				else
				{
					totalPanel.setVisibility(View.GONE);
				}
			}
		});
 
		// The "pid", "showprice" and "webid" extras are compared with equals below, so callers
		// must supply them.
		Intent mintent=getIntent();
		url=mintent.getStringExtra("producturl");
		productname=mintent.getStringExtra("Productname");
		String needShowPrice=mintent.getStringExtra("showprice");
		String webId=mintent.getStringExtra("webid");
		imgUrl=mintent.getStringExtra("imgurl");
		
		pId=mintent.getStringExtra("pid");
		pPrice=mintent.getStringExtra("pprice");
		
		TextView tv_productname=(TextView)findViewById(R.id.content_Productname);
		
		Button Btnclose=(Button)findViewById(R.id.contentclose);
		Btnclose.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				ContentActivity.this.finish();
			}
		});
		
		//显示网页内容
		webView=(WebView)findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		//设置 缓存模式
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		//  页面宽度和屏幕匹配
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		//隐藏水平滚动条
		webView.setHorizontalScrollBarEnabled(false);
		// Keeps the default agent and appends a token; onReceivedError may later replace the whole
		// string.
		String USER_AGENT_STRING = webView.getSettings().getUserAgentString() + " Rong/2.0";
		webView.getSettings().setUserAgentString(USER_AGENT_STRING);
		//页面支持 文件访问
		webView.getSettings().setAllowFileAccess(true);
		//设置  webView本身不提供放大缩小
		webView.getSettings().setSupportZoom(false);
		//设置 启用DOM存储
		webView.getSettings().setDomStorageEnabled(true);
		//设置支持插件
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		//设置支持 WideViewPort 
		webView.getSettings().setUseWideViewPort(true);

		//设置  页面 自适应
		webView.getSettings().setLoadWithOverviewMode (true);
		//设置  支持缩放型 (用户手动缩放)
		webView.getSettings().setBuiltInZoomControls(true);
		webView.requestFocus();//触摸焦点起作用 才可以操作
		
		// Loading starts before dlog is assigned; the page callbacks run later on the main thread,
		// after onCreate has set dlog.
		openBrowser();
		dlog=ShowDialog.createLoadingDialog(this);
		// With a product id, the plain loading dialog is swapped for the price variant unless
		// showprice is "0". Without one, the panel toggle is hidden.
		if(!pId.equals(""))
		{
			if(!needShowPrice.equals("0"))
			{
				dlog=ShowDialog.createLoadingDialogPrice(this,needShowPrice);
			}
		}
		else
		{
			btnShow.setVisibility(View.GONE);
		}
		btnCollect=(Button)findViewById(R.id.btn_love);
        
		dLeftOn = getResources().getDrawable( R.drawable.love1_on );	
		dLeftOff = getResources().getDrawable(R.drawable.love1_nm );
        
        //第一步，必须调用getMinimumWidth（）和getMinimumHeight（）设置需要显示的图片大小
        dLeftOn.setBounds( 0, 0 ,dLeftOn.getMinimumWidth(), dLeftOn.getMinimumHeight() );
        dLeftOff.setBounds( 0, 0 ,dLeftOff.getMinimumWidth(), dLeftOff.getMinimumHeight() );
        //第二步，设置显示模式，setCompoundDrawables()四个参数对应着左上右下
        //drawableLeft是一个已经设置过参数的Drawable对象
        //按钮中的图片左上角对准按钮中文字的左边框
        
        if(haveCollect(pId))
        {
	        // The tag is an autoboxed Integer, so the equals(1) checks in the click listener and
	        // in message 7 match it.
	        btnCollect.setTag(1);
	        btnCollect.setCompoundDrawables( dLeftOn, null , null, null );
        }
        else
        {
        	btnCollect.setTag(0);
        	btnCollect.setCompoundDrawables( dLeftOff, null , null, null );
        }
       
        btnCollect.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View arg0) 
			{
				// The collect request runs off the main thread. The tag is read here, but it is
				// only flipped later on the main thread, when message 7 arrives; until then the
				// button takes no second tap.
				btnCollect.setEnabled(false);
				new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						// The request asks for the opposite of the current state: a collected
						// product (tag 1) is sent with 0, an uncollected one with 1.
						if(btnCollect.getTag().equals(1))
						{
							new ProductUtils().CollectProduct(pId,pPrice, mCode, 0);
						}
						else
						{
							new ProductUtils().CollectProduct(pId,pPrice, mCode, 1);
						}
						// Sent once CollectProduct returns; its result is not checked, so message
						// 7 always flips the state.
						handler.sendMessage(handler.obtainMessage(7));
					}
				}).start();
			}
		});
        
        // Created on the main thread, so handleMessage runs there. Code 0 shares text, 1 shares a
        // webpage with a thumbnail, and 7 ends a collect request.
        handler=new Handler()
    	{
    		@Override
    		public void handleMessage(Message msg) 
    		{
    			switch(msg.what)
    			{
    				case 0:
    					// A text share is the fallback when the thumbnail could not be fetched.
    					sendWXHYTxt();
    					if(!isFinishing())
	    	            {
    						loadingDialog.dismiss();
	    	            }
    					break;
    					
    				case 1:
    					sendWXHY();
    					if(!isFinishing())
	    	            {
	    					loadingDialog.dismiss();
	    	            }
    					break;
    					
    				case 7:
    					// Flips the tag and icon, and mirrors the new state into preferences so
    					// haveCollect sees it the next time a page is opened.
    					btnCollect.setEnabled(true);
    					if(btnCollect.getTag().equals(1))
    					{
    						btnCollect.setTag(0);
    						btnCollect.setCompoundDrawables(dLeftOff, null , null, null );
    						mPreferences.setCollectProduct(pId, 0);
    						Toast.makeText(context, "已取消收藏", Toast.LENGTH_SHORT).show();
    					}
    					else
    					{
    						btnCollect.setTag(1);
    						btnCollect.setCompoundDrawables(dLeftOn, null , null, null );
    						mPreferences.setCollectProduct(pId, 1);
    						Toast.makeText(context, "收藏成功", Toast.LENGTH_SHORT).show();
    					}
    					break;
    			}
    		}
    	};

		//分享：短信和微信好友
    	Button btnShare=(Button)findViewById(R.id.shareBtn);
    	btnShare.setOnClickListener(new View.OnClickListener()
    	{
			@Override
			public void onClick(View v) 
			{
				// A fresh dialog is inflated on every tap, replacing the previous loadingDialog
				// reference.
				LayoutInflater inflater=LayoutInflater.from(context);
				View view=inflater.inflate(R.layout.activity_share,null);
				RelativeLayout layout=(RelativeLayout)view.findViewById(R.id.showShare);

				loadingDialog = new Dialog(context,R.style.share_dialog);
				loadingDialog.setContentView(layout,new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
				Window w = loadingDialog.getWindow();
				w.setWindowAnimations(R.style.window_dialog_dismiss);
				
				Button bSMS=(Button)w.findViewById(R.id.btnShareSms);
				bSMS.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v) 
					{
						sendSMS();
						if(!isFinishing())
						{
							loadingDialog.dismiss();
						}
					}
				});
				Button bWXHY=(Button)w.findViewById(R.id.btnShareWeiXinHaoYou);
				bWXHY.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v) 
					{
						new Thread(new Runnable()
						{
							@Override
							public void run() 
							{
								try 
								{
									// Any exception from the rewrite or the download falls through
									// to message 0, a text-only share.
									String tempImg=GetWXImg(imgUrl);
									imgByte = HttpImage.getImage(tempImg);
				
									// imgByte is assigned before the message is sent, so the
									// handler reads the downloaded bytes.
									handler.sendEmptyMessage(1);
								} 
								catch (Exception e) 
								{
									//图片获取失败时改为发送文本
									handler.sendEmptyMessage(0);
								}	
							}
						}).start();
						  
					}
				});
				loadingDialog.show();
			}
		});
    	
    	// Without a web id there is nothing to share, so the button is hidden and the product name
    	// becomes the title.
    	if(webId.equals(""))
    	{
    		btnShare.setVisibility(View.GONE);
    		tv_productname.setText(productname);
    		
    	}
    	else
    	{
    		tv_productname.setText("商品详情");
    		webSite +="/"+ webId;
    		shareText=productname+" "+webSite;
    	}
    	
    
    }
    /**
     * The trailing comma lets the last id match too. With stored ",12,345" and id "34", the string
     * ",12,345," is searched for ",34," and nothing is found, while "345" is found.
     */
    private boolean haveCollect(String productId)
    {
    	String pIdCollect=mPreferences.getCollectProduct();
    	// The stored string is ",id,id"; only a whole id between commas matches.
    	return (pIdCollect+",").indexOf(","+productId+",")>=0;
    }
	/**
	 * Returns true without adding items, so the options menu has no entries.
	 */
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		return true;
	}
	 /*浏览器事件处理*/
    public void openBrowser()
    {
    	// The client is set after loadUrl, but the load is asynchronous, so its callbacks still
    	// apply to this first page.
    	webView.loadUrl(url);
    	//当用户点击当前网页的连接时，继续在当前browser中响应，而不是启动系统的browser来响应！
    	webView.setWebViewClient(new WebViewClient() 
    	{
    		public boolean shouldOverrideUrlLoading(WebView view, String url) 
    		{
    			view.loadUrl(url); //在原来的webview中加载新的页面，而不是打开系统浏览器
    			// Returning true marks the link as handled here; the view loads it itself and no
    			// external browser opens.
    			return true;
    		}
			//请求收到错误时，换用桌面浏览器标识重新加载
			public void onReceivedError(WebView view,int errorCode,String description,String failingUrl)
			{
				super.onReceivedError(view,errorCode,description,failingUrl);
				// After a load error, the view switches to a desktop user agent and reloads the
				// activity's url field, not failingUrl. This is done once: an error with the desktop
				// agent already set reloads nothing.
				String desktop="Mozilla/5.0 (Windows NT 5.1) AppleWebKit/535.2 (KHTML, like Gecko) Chrome/15.0.874.120 Safari/535.2";
				if(!desktop.equals(webView.getSettings().getUserAgentString()))
				{
					webView.getSettings().setUserAgentString(desktop);
					webView.loadUrl(url);
				}
			}
			public void onPageStarted(WebView view, String url, Bitmap favicon) 
			{
				super.onPageStarted(view, url, favicon);
				// Showing a dialog on a finishing activity is avoided.
				if(!ContentActivity.this.isFinishing())
				{
					dlog.show();
				}
			};
			@Override
			public void onPageFinished(WebView view, String url) 
			{
				super.onPageFinished(view, url);
				//清除天猫首页和底部广告条(GlobalSmartBanner,BottomSmartBanner)
				view.loadUrl("javascript:setTimeout(\"document.getElementById('J_GlobalSmartBanner').style.display='none';\",200);");
				view.loadUrl("javascript:setTimeout(\"document.getElementById('J_GlobalSmartBanner').style.display='none';\",500);");
				view.loadUrl("javascript:setTimeout(\"document.getElementById('J_GlobalSmartBanner').style.display='none';\",1000);");
				view.loadUrl("javascript:setTimeout(\"document.getElementById('J_GlobalSmartBanner').style.height='0px';\",2000);");
				view.loadUrl("javascript:setTimeout(\"document.getElementById('J_BottomSmartBanner').style.display='none';\",200);");
				view.loadUrl("javascript:setTimeout(\"document.getElementById('J_BottomSmartBanner').style.display='none';\",500);");
				view.loadUrl("javascript:setTimeout(\"document.getElementById('J_BottomSmartBanner').style.display='none';\",1000);");
				view.loadUrl("javascript:setTimeout(\"document.getElementById('J_BottomSmartBanner').style.height='0px';\",2000);");
				
				view.loadUrl("javascript:setTimeout(\"document.getElementById('smartAd').style.display='none';\",200);");
				view.loadUrl("javascript:setTimeout(\"document.getElementById('smartAd').style.display='none';\",500);");
				view.loadUrl("javascript:setTimeout(\"document.getElementById('smartAd').style.display='none';\",1000);");
				view.loadUrl("javascript:setTimeout(\"document.getElementById('smartAd').style.height='0px';\",2000);");
				
				//去除底部广告栏1
	        	view.loadUrl("javascript:setTimeout(\"var zAC = document.getElementById('item-price-line').parentNode.childNodes; " +
					"for(var i=0;i<zAC.length;i++){     if (zAC[i].className == 'native-entrance') {  zAC[i].style.display = 'none'; } }\",200);");
	        	view.loadUrl("javascript:setTimeout(\"var zAC = document.getElementById('item-price-line').parentNode.childNodes; " +
	        		"for(var i=0;i<zAC.length;i++){     if (zAC[i].className == 'native-entrance') {  zAC[i].style.display = 'none'; } }\",500);");
	        	view.loadUrl("javascript:setTimeout(\"var zAC = document.getElementById('item-price-line').parentNode.childNodes; " +
	        		"for(var i=0;i<zAC.length;i++){     if (zAC[i].className == 'native-entrance') {  zAC[i].style.display = 'none'; } }\",1000);");
	        	view.loadUrl("javascript:setTimeout(\"var zAC = document.getElementById('item-price-line').parentNode.childNodes; " +
	        		"for(var i=0;i<zAC.length;i++){     if (zAC[i].className == 'native-entrance') {  zAC[i].style.display = 'none'; } }\",2000);");
	        	//去除底部广告栏2
	        	view.loadUrl("javascript:setTimeout(\"var zAE = document.getElementById('J_smartFrame').parentNode.childNodes; " +
	        		"for (var i = 0; i < zAE.length; i++) {var zAEC = zAE[i];if (zAEC.className != null && zAEC.className.indexOf('dsk') > 0) {zAEC.style.display = 'none';document.getElementsByTagName('body')[0].style.padding = '0px'; break; }}\",200);");
	        	view.loadUrl("javascript:setTimeout(\"var zAE = document.getElementById('J_smartFrame').parentNode.childNodes; " +
        			"for (var i = 0; i < zAE.length; i++) {var zAEC = zAE[i];if (zAEC.className != null && zAEC.className.indexOf('dsk') > 0) {zAEC.style.display = 'none';document.getElementsByTagName('body')[0].style.padding = '0px'; break; }}\",500);");
	        	view.loadUrl("javascript:setTimeout(\"var zAE = document.getElementById('J_smartFrame').parentNode.childNodes; " +
        			"for (var i = 0; i < zAE.length; i++) {var zAEC = zAE[i];if (zAEC.className != null && zAEC.className.indexOf('dsk') > 0) {zAEC.style.display = 'none'; document.getElementsByTagName('body')[0].style.padding = '0px';break; }}\",1000);");
	        	view.loadUrl("javascript:setTimeout(\"var zAE = document.getElementById('J_smartFrame').parentNode.childNodes; " +
        			"for (var i = 0; i < zAE.length; i++) {var zAEC = zAE[i];if (zAEC.className != null && zAEC.className.indexOf('dsk') > 0) {zAEC.style.display = 'none';document.getElementsByTagName('body')[0].style.padding = '0px'; break; }}\",2000);");
	        	//去除底部广告栏3
	        	view.loadUrl("javascript:setTimeout(\"var zAF=document.getElementById('J_footer').childNodes[0].childNodes[2];" +
	        					"if (zAF != undefined && zAF.className == 'download-adv'){ zAF.style.display = 'none'; }\",200);");
	        	view.loadUrl("javascript:setTimeout(\"var zAF=document.getElementById('J_footer').childNodes[0].childNodes[2];" +
						"if (zAF != undefined && zAF.className == 'download-adv'){ zAF.style.display = 'none'; }\",500);");
	        	view.loadUrl("javascript:setTimeout(\"var zAF=document.getElementById('J_footer').childNodes[0].childNodes[2];" +
						"if (zAF != undefined && zAF.className == 'download-adv'){ zAF.style.display = 'none'; }\",1000);");
	        	view.loadUrl("javascript:setTimeout(\"var zAF=document.getElementById('J_footer').childNodes[0].childNodes[2];" +
						"if (zAF != undefined && zAF.className == 'download-adv'){ zAF.style.display = 'none'; }\",2000);");
	        	
	            // 2000 ms matches the last injected timeout, so the loading dialog covers the page
	            // until the final hide has run.
	            new Handler().postDelayed(new Runnable()
	            {
	            	 public void run() 
	            	 {
	            		 if(!ContentActivity.this.isFinishing())
	            		 {
	            			 dlog.dismiss();
	            		 }
	            	 }
	            },2000);
			};
		});
    }
    public void onResume() 
	{
		super.onResume();
		// MobclickAgent session tracking needs onResume and onPause to be paired.
		MobclickAgent.onResume(this);
		 
		
	}
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);	
		
	}
    private void sendSMS()
    {
    	// "smsto:" has no number, so the user picks the recipient in the messaging app.
    	Uri smsToUri = Uri.parse("smsto:");
        Intent sendIntent = new Intent(Intent.ACTION_VIEW,smsToUri);
        sendIntent.putExtra("sms_body", shareText);
        sendIntent.setType("vnd.android-dir/mms-sms");

        startActivityForResult(sendIntent, 1002);
    }
    private void sendWXHY()
    {
    	WXWebpageObject webpage = new WXWebpageObject();
    	webpage.webpageUrl = webSite+"&share_type=wx";
    	WXMediaMessage msg = new WXMediaMessage(webpage);
    	msg.title = "这个宝贝很不错！";
    	msg.description = productname;
    	// Null when the send path is message 0; this method is only reached through message 1,
    	// after imgByte is set.
    	msg.thumbData = imgByte;

    	SendMessageToWX.Req req = new SendMessageToWX.Req();
    	req.transaction = buildTransaction("webpage");
    	req.message = msg;
    	// Sends to a single chat session.
    	req.scene = SendMessageToWX.Req.WXSceneSession;
    	api.sendReq(req);
    }
    private String buildTransaction(final String type)
    {
    	// Prefixes the current millisecond count with the type, e.g. "text" followed by the
    	// digits; a null type gives the digits alone.
    	return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
    
    private void sendWXHYTxt()
    {
    	// 初始化一个WXTextObject对象
    	WXTextObject textObj = new WXTextObject();
    	// The text body and the description carry the same string.
    	textObj.text = productname+" "+webSite+"&share_type=wx";

    	// 用WXTextObject对象初始化一个WXMediaMessage对象
    	WXMediaMessage msg = new WXMediaMessage();
    	msg.mediaObject = textObj;
    	msg.description = productname+" "+webSite+"&share_type=wx";

    	// 构造一个Req
    	SendMessageToWX.Req req = new SendMessageToWX.Req();
    	req.transaction = buildTransaction("text"); // transaction字段用于唯一标识一个请求
    	req.message = msg;
    	req.scene = SendMessageToWX.Req.WXSceneSession;
    	
    	// 调用api接口发送数据到微信
    	api.sendReq(req);
    }
    //在图片扩展名前插入"-wx"
    private String GetWXImg(String img)
    {
		String rstr="";
		if(img.length()>0)
		{
    		String[] strList=img.split("\\.");
    		for(int i=0;i<strList.length;i++)
    		{
    			if(i>0){rstr+=".";}
    			rstr+=strList[i];
    			if(i==strList.length-2){rstr+="-wx";}
    		}
    		img=rstr;
    		return img;
		}
		else
		{
			return img;
		}	
    }
}
