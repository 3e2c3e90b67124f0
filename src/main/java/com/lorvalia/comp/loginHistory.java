/*
 * Keeps a per-device code in MainPreferences and reports app starts through AppTools. UpdateStatus
 * creates, saves and reports the code as a new install when none is stored, otherwise it reports a
 * login; each report runs on its own thread and only prints its exceptions.
 */
package com.lorvalia.comp;

import android.content.Context;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class loginHistory {
	private MainPreferences mPreferences;
	private Context mContext;
	private String mCode ;
	
	public String init(){
		mCode=mPreferences.getMCode();
		return mCode;
	}	
	
	public loginHistory(Context context){
		this.mContext = context;
		mPreferences = new MainPreferences();
		mPreferences.initPrefences(context);	
	};
	public void UpdateStatus(){
		
		mCode=mPreferences.getMCode();
		if("".equals(mCode))		{
			
			 SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");       
			 Date curDate = new Date(System.currentTimeMillis());//获取当前时间        
			 String dateStr = formatter.format(curDate);
			 
			 Random random= new SecureRandom();  
			 // The code is the 14-digit yyyyMMddHHmmss time, a dash, then a number from 0 to
			 // 99998; it is saved before the report so later calls take the login branch.
			 mCode= dateStr+"-"+random.nextInt(99999);	
			 mPreferences.setMCode(mCode);
			 UpdateNewInstall();
		}else{
			UpdateLoginHistory();
		}
	}	
	/**
	 * 新设备安装成功后实例化
	 */
	private void UpdateNewInstall(){    	        
		Thread thread=new Thread(){	           
				@Override
				public void run() {
					try {
						new AppTools().InstallLogo(mCode);						
					} catch (Exception e) {							
						e.printStackTrace();
					}	
				}	            
			};		       
			thread.start();	
	}	
    /**
     * 更新登录日志
     */   
    private void UpdateLoginHistory(){    	        
    	Thread thread=new Thread(){
				@Override
				public void run() {
					try {							
						new AppTools().LoginLogo(mCode);
					} catch (Exception e) {
						e.printStackTrace();
					}	
				}	            
			};		       
			thread.start();	
    }
}
