/*
 * Converts "yyyy-MM-dd HH:mm:ss" strings to Date values and display strings, and formats the
 * current time in several patterns. Each method builds its own SimpleDateFormat on every call, so
 * no formatter is shared between callers. All of them use the default locale and time zone. Parse
 * errors are caught and printed, and the caller gets null or "" instead of an exception.
 */
package com.evnotix.selene.utils;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间相关工具类<br>
 */
@SuppressLint("SimpleDateFormat")
public class TimeUtils {

	/**
	 * 将 yyyy-MM-dd HH:mm:ss 格式的字符串解析为 Date，解析失败返回 null
	 * @return
	 */
	public  static Date getDate(String string) {
		// Stays null when the text does not match the pattern, or when string is null, because
		// parse then throws NullPointerException, which is caught here.
		Date date=null;
		SimpleDateFormat formats = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			date=formats.parse(string);
		} catch (ParseException | NullPointerException e) {
			e.printStackTrace();
		}
		return date;
		 
	}
	
	/**
	 * 根据传入日期，返回距今的相对时间描述
	 * @param time: yyyy-MM-dd HH:mm:ss格式的String类型日期
	 * @return
	 */
	public static String getFormerlyTime(String time){

        SimpleDateFormat formats = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
		try {
			Date time1 = formats.parse(time);  
			Date date = new Date();  
	        long today = date.getTime();  
	        long preday = time1.getTime();  
	        // Elapsed milliseconds. A time in the future gives a negative value and an empty
	        // result.
	        long days = today - preday;  
	        String str = "";  
	        // Example: 90 minutes is 5,400,000 ms, and 5,400,000 / 60,000 = 90 is not under 60. So
	        // it falls to the hour branch, where 5,400,000 / 3,600,000 = 1 gives "1小时前".
	        if (days < 0)  
	            str = "";  
	        else if (days >= 0 && days / (1000 * 60) < 1)  
	            str = "刚刚";  
	        else if (days / (1000 * 60) >= 1 && days / (1000 * 60) < 60) {  
	            long day = days / (1000 * 60);  
	            str = day + "分钟前";  
	        } else if (days / (1000 * 60 * 60) >= 1  
	                && days / (1000 * 60 * 60) < 24) {  
	            long day = days / (1000 * 60 * 60);  
	            str = day + "小时前";  
	        } else {  
	            // Integer division truncates, so 47 hours shows as 1 day.
	            long day = days / (1000 * 60 * 60 * 24);  
	            str = day + "天前";  
	        } 
	        return str;
		}catch (Exception e) {
			e.printStackTrace();
		}
		return "";  
     
        
    }
	
	public static String getHHMM(String string){
    	// A date that does not parse gives "", as getMMDD does.
    	Date date=getDate(string);
    	return date==null ? "" : new SimpleDateFormat("HH:mm").format(date);
    }
    
    public static String getMMDD(String string){
    	String date="";
    	SimpleDateFormat formats = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			// Reparses with the full pattern and keeps only month, day, hour and minute. A failure
			// leaves date as "".
			date= new SimpleDateFormat("MM-dd HH:mm").format(formats.parse(string));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return date ;
	
    }
    
    public static String getYYMMDD(String string){
    	Date date=getDate(string);
    	return date==null ? "" : new SimpleDateFormat("yy年MM月dd日").format(date);
    }
    
	
	// 时间戳转时间。Long.valueOf( "1409032713000")
	@SuppressLint("SimpleDateFormat")
	public  static String timestampTotime(long ts) {
        // ts is taken as milliseconds since the epoch.
        Date date = new Date(ts);         //时间戳为10位需*1000，时间戳为13位不需乘1000
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(date);
        
    }
	
	// 获取当前日期
			public static String getNowDay() {
				// The pattern begins with a space, so the returned string does too.
				SimpleDateFormat formats = new SimpleDateFormat(" yyyy-MM-dd HH:mm:ss");
				return formats.format(new Date());
			}

			// 获取当前日期
			public static String getToDay() {
				SimpleDateFormat formats = new SimpleDateFormat("yyyy年-MM月-dd日");
				return formats.format(new Date());
			}
			
			public static String getyesar(String times) {
				
				SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd");
				 String date="";
				try {
					// Drops the time of day. Input that does not parse returns "".
					date = format2.format(format1.parse(times));
				} catch (Exception e) {
					e.printStackTrace();
				}

				return date;
			}
	
     public static String getWeekOfDate() {
         String[] weekDaysName = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
         Calendar calendar = Calendar.getInstance();
         calendar.setTime(new Date());
         // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). Subtracting 1 gives indexes 0–6 into
         // weekDaysName, which starts at Sunday.
         int intWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
         if (intWeek < 0) {
             intWeek = 0;
         }
         return weekDaysName[intWeek];
     }
    
     public static boolean isToday(String times){
     	 boolean bool=false;
    	if( times != null && times.trim().length() >0){
    		
    	}
    	  try {
    		SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			SimpleDateFormat format2 = new SimpleDateFormat("yyyyMMdd");
			// Both dates become eight-digit yyyyMMdd numbers, so they are equal only when year,
			// month and day all match. A null or unparsable times is caught and gives false.
			int date=Integer.valueOf(format2.format(format1.parse(times)));
			int today=Integer.valueOf(format2.format(new Date()));
			if(date==today){
				bool=true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
     	return bool;
     }

		//获取当前月 
		public static String todayFilePathName(  )  
		{  
			// The slashes are literal, so the result looks like "/yyyyMM/" for the current month.
			SimpleDateFormat formats = new SimpleDateFormat("/yyyyMM/");
			return formats.format(new Date());
		 
		}  
     
	
     
     
     
     
}
