/*
 * Converts between date strings and Date values in yyyy-MM-dd and yyyy-MM-dd HH:mm:ss form, and
 * measures the gap between two dates in whole days, hours or minutes.
 */
package com.lorvalia.comp;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateUtil {
	
	/**
	 * 日期文本转换成对应日期
	 * @param date
	 * @return
	 */
	public static Date GetParseDate( String date )
	{
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date sDate = null;
		// Text that does not match the pattern is logged and the method returns null.
		try {
			sDate = formatter.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return sDate;
	}
	
	public static Date GetParseDateTime( String date )
	{
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date sDate = null;
		try {
			sDate = formatter.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return sDate;
	}
	
	
	/**
	 * 获取当前日期格式为：yyyy-MM-dd HH:mm:ss
	 * @return
	 */
	public static String GetCurrentDateTime()
	{
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date sDate = new Date();
		return formatter.format(sDate);
	}
	
	
	public static String GetPreDate()
	{
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date sDate = new Date();
		
		Calendar calendar = new GregorianCalendar();
	    calendar.setTime(sDate);
	    calendar.add(Calendar.DATE,-1);
	    sDate = calendar.getTime();
	    
		// Gives yesterday's date with the fixed time 01:01:01 appended.
		return formatter.format(sDate) + " 01:01:01";
	}
	
	public static long GetDay( Date sDate ,  Date eDate )
	{
		// Positive when sDate is later; integer division drops the remainder toward zero, so 36
		// hours gives 1 and minus 36 hours gives -1.
		long day = (sDate.getTime() - eDate.getTime()) / (24 * 60 * 60 * 1000);
		return day;
	}
	
	public static long GetHour( Date sDate , Date eDate )
	{
		long hour = (sDate.getTime() - eDate.getTime()) / ( 60 * 60 * 1000);
		return hour;
	}
	
	public static long GetMinite( Date sDate , Date eDate )
	{
		long minite = (sDate.getTime() - eDate.getTime()) / ( 60 * 1000);
		return minite;
	}
}
