package com.lorvalia.comp;

/**
 * 数值转化
 *
 */
public class ValueUtil {
	/**
	 * 转化int转换
	 * @param value
	 * @param defaultvalue
	 * @return
	 */
	public static int TryInt(String value,int defaultvalue ){
		int temp=defaultvalue;
		try {        	 
            temp = Integer.parseInt(value);             
        } catch (Exception e) {}
        return temp;
	}
	/**
	 * 转化String转换
	 * @param value
	 * @param defaultvalue
	 * @return
	 */
	public static String TryString(int value,String defaultvalue ){
		String temp=defaultvalue;
		try {        	 
            temp = String.valueOf(value);             
        } catch (Exception e) {}
        return temp;
	}

}
