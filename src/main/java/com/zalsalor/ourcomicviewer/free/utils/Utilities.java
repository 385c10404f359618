/*
 * Static helpers for a comic image viewer. It holds constants for ad IDs, layout heights,
 * animation speeds, names of saved-state files, supported file extensions and image limits. Its
 * file-name tests each find the last dot and compare the lowercased suffix to those extension
 * constants. It also formats dates, times and byte counts, reads image bounds, recycles bitmaps,
 * sorts string lists in place, and calls the vibrator and telephony services. It keeps no instance
 * state, and the only shared values that can change are the non-final MAX_IMAGE fields.
 */
package com.zalsalor.ourcomicviewer.free.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class Utilities {
	// You should replace these values with your Admob setting value.
	public static final String 	ADMOB_ID								= "YOUR_ADMOB_BANNER_ID"; // 배너광고.
	/**
	 * Placeholder ad unit IDs that must be replaced before ads can be served.
	 */
	public static final String	ADMOB_INTERSTITIALAD_ID					= "YOUR_ADMOB_INTERSTITIAL_ID"; // 삽입광고.
	
	// You should replace these values with your Applicaiont Key/Secret for Daum Plugin SDK.
	public static final String 	DAUM_CLIENT_ID							= "YOUR_DAUM_CLIENT_ID";
	
	/**
	 * Heights are plain integers with no unit conversion here, so any density scaling is up to the
	 * caller.
	 */
	public static final int		STATUS_BAR_HEIGHT						= 25;
	public static final int		ADVER_BAR_HEIGHT						= 72;
	public static final int		ANI_UPDATE_TIME						= 10;  // 10 ms 단위로  Animation 값 변경.
	// ANI_MODE_** 값 * View의 너비 = Animation 이동 값.
	public static final double    ANI_MODE_VERY_FAST						= 0.625;  // 속도.
	/**
	 * Fractions of the view width moved per animation tick; smaller values need more ticks, so the
	 * animation is slower.
	 */
	public static final double 	ANI_MODE_FAST							= 0.416;
	public static final double	ANI_MODE_MID							= 0.308;
	public static final double 	ANI_MODE_SLOW							= 0.104;
	
	/**
	 * Names of files that store the home folder and the last file read.
	 */
	public static final String	HOME_FOLDER_SAVE_FILE_NAME				= "provider.home";
	public static final String	LAST_READ_FILE_NAME						= "provider.readfile";
	// The name of file that the last browsing folder path saved.
	public static final String	PATH_SAVE_FILE_NAME						= "provider.path";
	
	// 광고 노출 횟수.
	public static final int		ADS_SHOW_TOUCH_COUNT					= 100;
	
	// Tags for log.
	private static final String TAG										= "Utilities";
	/**
	 * Package-private switch, false, that other classes in this package can read to decide whether
	 * to log.
	 */
	static final boolean 		mLog									= false;
	
	// Support file type.
	public static final String	SUPPORT_JPG								= "jpg";
	public static final String	SUPPORT_JPEG							= "jpeg";
	public static final String	SUPPORT_PNG								= "png";
	public static final String	SUPPORT_GIF								= "gif";
	public static final String	SUPPORT_BMP								= "bmp";
	public static final String	SUPPORT_ZIP								= "zip";
	public static final String	SUPPORT_RAR								= "rar";
	public static final String	SUPPORT_CBZ								= "cbz";
	public static final String	SUPPORT_CBR								= "cbr";
	
	// Limit Max width/height of the image.
	public static int MAX_IMAGE_WIDTH										= 2100;
	/**
	 * These are not final, so any caller can change them at runtime, and every reader then sees
	 * the new value.
	 */
	public static int MAX_IMAGE_HEIGHT										= 1600;
	/**
	 * 2 * 1024 * 1024 = 2,097,152 bytes.
	 */
	public static long MAX_IMAGE_SIZE_2MB									= (2 * 1024 * 1024);
	
	/**
	 * Action string used to ask for an ad to be shown.
	 */
	public static final String INTENT_SHOW_ADS								= "com.zalsalor.ourcomicviewer.free.INTENT_SHOW_ADS";

	/**
	 * Vibrates for 60 ms; the app must hold the VIBRATE permission.
	 */
	public static void vibratorService(final Context mContext)
	{
		Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(60);
	}
	
	/**
	 * True only for jpg, jpeg, png, gif or bmp, in any case. Because the last dot is used,
	 * "a.cbz.png" counts as png. A trailing dot ("a.") or no dot gives false, and a null name
	 * throws.
	 */
	public static boolean supportImageType(String fileName)
	{
		boolean returnValue = false;
		
		int dot_pos = fileName.lastIndexOf("."); // 파일형식 구분을 위한 . 위치 검색.
		if(dot_pos != -1 && (dot_pos + 1) < fileName.length())
		{
			String kind = fileName.substring(dot_pos+1, fileName.length()); // 확장자 이름 검색.
			if(
					kind.toLowerCase().equals(SUPPORT_JPG) || 
					kind.toLowerCase().equals(SUPPORT_JPEG) || 
					kind.toLowerCase().equals(SUPPORT_PNG) || 
					kind.toLowerCase().equals(SUPPORT_GIF) || 
					kind.toLowerCase().equals(SUPPORT_BMP)
			) returnValue = true;
		}
		
		return returnValue;
	}
	
	/**
	 * Accepts every image extension plus zip, rar, cbz and cbr. Unlike the other checks it first
	 * rejects names shorter than 5 characters, so ".png" is accepted by supportImageType but
	 * rejected here.
	 */
	public static boolean supportFileKind(String fileName)
	{
		boolean returnValue = false;
		// The shortest accepted name is 5 characters, such as "x.jpg".
		if(fileName.length() >= 5)
		{
			int dot_pos = fileName.lastIndexOf("."); // 파일형식 구분을 위한 . 위치 검색.
			if(dot_pos != -1 && (dot_pos + 1) < fileName.length())
			{
				String kind = fileName.substring(dot_pos+1, fileName.length()); // 확장자 이름 검색.
				if(
						kind.toLowerCase().equals(SUPPORT_JPG) || 
						kind.toLowerCase().equals(SUPPORT_JPEG) || 
						kind.toLowerCase().equals(SUPPORT_PNG) || 
						kind.toLowerCase().equals(SUPPORT_GIF) || 
						kind.toLowerCase().equals(SUPPORT_BMP) || 
						kind.toLowerCase().equals(SUPPORT_ZIP) || 
						kind.toLowerCase().equals(SUPPORT_RAR) || 
						kind.toLowerCase().equals(SUPPORT_CBZ) ||
						kind.toLowerCase().equals(SUPPORT_CBR)
					) returnValue = true;
			}
		}
		return returnValue;
	}
	
	/**
	 * True for the four archive extensions: zip, rar, cbz and cbr.
	 */
	public static boolean isAchiveFile(String fileName)
	{
		boolean returnValue = false;
		
		int dot_pos = fileName.lastIndexOf("."); // 파일형식 구분을 위한 . 위치 검색.
		if(dot_pos != -1 && (dot_pos + 1) < fileName.length())
		{
			String kind = fileName.substring(dot_pos+1, fileName.length()); 
			if(		kind.toLowerCase().equals(SUPPORT_ZIP) || 
					kind.toLowerCase().equals(SUPPORT_RAR) ||
					kind.toLowerCase().equals(SUPPORT_CBZ) ||
					kind.toLowerCase().equals(SUPPORT_CBR)
			) returnValue = true;
		}
		
		return returnValue;
	}
	
	
	/**
	 * The single-type checks below use the same last-dot rule and each match one extension.
	 */
	public static boolean isZipFile(String fileName)
	{
		boolean returnValue = false;
		
		int dot_pos = fileName.lastIndexOf("."); // 파일형식 구분을 위한 . 위치 검색.
		if(dot_pos != -1 && (dot_pos + 1) < fileName.length())
		{
			String kind = fileName.substring(dot_pos+1, fileName.length()); 
			if(		kind.toLowerCase().equals(SUPPORT_ZIP)
			) returnValue = true;
		}
		
		return returnValue;
	}
	
	public static boolean isRarFile(String fileName)
	{
		boolean returnValue = false;
		
		int dot_pos = fileName.lastIndexOf("."); // 파일형식 구분을 위한 . 위치 검색.
		if(dot_pos != -1 && (dot_pos + 1) < fileName.length())
		{
			String kind = fileName.substring(dot_pos+1, fileName.length()); 
			if(		kind.toLowerCase().equals(SUPPORT_RAR)
			) returnValue = true;
		}
		
		return returnValue;
	}
	
	public static boolean isCbzFile(String fileName)
	{
		boolean returnValue = false;
		
		int dot_pos = fileName.lastIndexOf("."); // 파일형식 구분을 위한 . 위치 검색.
		if(dot_pos != -1 && (dot_pos + 1) < fileName.length())
		{
			String kind = fileName.substring(dot_pos+1, fileName.length()); 
			if(		kind.toLowerCase().equals(SUPPORT_CBZ)
			) returnValue = true;
		}
		
		return returnValue;
	}
	
	public static boolean isCbrFile(String fileName)
	{
		boolean returnValue = false;
		
		int dot_pos = fileName.lastIndexOf("."); // 파일형식 구분을 위한 . 위치 검색.
		if(dot_pos != -1 && (dot_pos + 1) < fileName.length())
		{
			String kind = fileName.substring(dot_pos+1, fileName.length()); 
			if(		kind.toLowerCase().equals(SUPPORT_CBR)
			) returnValue = true;
		}
		
		return returnValue;
	}
	
	/**
	 * Accepts both jpg and jpeg spellings.
	 */
	public static boolean isJpgFile(String fileName)
	{
		boolean returnValue = false;
		int dot_pos = fileName.lastIndexOf("."); // 파일형식 구분을 위한 . 위치 검색.
		if(dot_pos != -1 && (dot_pos + 1) < fileName.length())
		{
			String kind = fileName.substring(dot_pos+1, fileName.length()); // 확장자 이름 검색.
			if(
					kind.toLowerCase().equals(SUPPORT_JPG) || 
					kind.toLowerCase().equals(SUPPORT_JPEG)
			) returnValue = true;
		}
		
		return returnValue;
	}
	
	public static boolean isPngFile(String fileName)
	{
		boolean returnValue = false;
		int dot_pos = fileName.lastIndexOf("."); // 파일형식 구분을 위한 . 위치 검색.
		if(dot_pos != -1 && (dot_pos + 1) < fileName.length())
		{
			String kind = fileName.substring(dot_pos+1, fileName.length()); // 확장자 이름 검색.
			if(
					kind.toLowerCase().equals(SUPPORT_PNG)
			) returnValue = true;
		}
		
		return returnValue;
	}
	
	/**
	 * Returns true for every argument without looking at the file.
	 */
	public static boolean isDirectory(File file)
	{
		boolean returnValue = true;
		return returnValue;
	}
	
	/**
	 * Builds "year/MM/dd HH:mm:ss" from the device's local time, with each field below 10 padded
	 * to two digits, so month 3 gives "03".
	 */
	public static String getCurrentDate()
	{
		Calendar c = new GregorianCalendar();
		int year = c.get(Calendar.YEAR); //년도를 얻어낸다.
		// Calendar.MONTH counts from 0, so 1 is added to get the calendar month.
		int month = c.get(Calendar.MONTH) + 1;
		int date = c.get(Calendar.DATE);
		int hour = c.get(Calendar.HOUR_OF_DAY); //시간을 얻어낸다.
		int min = c.get(Calendar.MINUTE);
		int sec = c.get(Calendar.SECOND);
		
		String strMonth = "";
		String strDate = "";
		String strHour = "";
		String strMin = "";
		String strSec = "";
		
		if(month < 10) strMonth = "0" + month;
		else strMonth = String.valueOf(month);
		
		if(date < 10) strDate = "0" + date;
		else strDate = String.valueOf(date);
		
		if(hour < 10) strHour = "0" + hour;
		else strHour = String.valueOf(hour);
		
		if(min < 10) strMin = "0" + min;
		else strMin = String.valueOf(min);
		
		if(sec < 10) strSec = "0" + sec;
		else strSec = String.valueOf(sec);
		
		String current_date = String.valueOf(year) + "/" + strMonth + "/" + strDate + " " + strHour + ":" + strMin + ":" + strSec;
		return current_date;
	}
	
	/**
	 * Local hour from 0 to 23 on the 24-hour clock, boxed as an Integer.
	 */
	public static Integer getCurrentHour()
	{
		Calendar c = new GregorianCalendar();
		int hour = c.get(Calendar.HOUR_OF_DAY); //시간을 얻어낸다.
		
		return hour;
	}
	
	/**
	 * Divides by 1024 up to four times and stops at the first quotient below 1. Example: 1536
	 * gives 1.5 on the first pass and about 0.0015 on the second, which is restored to 1.5 and
	 * printed as "1.50KB". 500 gives "500B", with no decimals. Sizes of 1024^4 bytes or more never
	 * drop below 1, so the result is null.
	 */
	public static String calItemSize(long total_size)
	{
		String returnValue = null;
		Float cal_val = (float) total_size;
		for(int i = 0 ; i < 4 ; i++)
		{
			cal_val = cal_val / 1024;
			if(cal_val < 1)
			{
				if(i == 0) returnValue = total_size + getByteString(i); // Byte 일 경우 그대로 수기.
				else
				{
					// The quotient is already one division too far, so one multiplication brings
					// it back to the unit named by i.
					cal_val = cal_val * 1024; // 이전 곱했던 수 복원.
					// String.format uses the default locale, so the decimal separator can be a
					// comma.
					returnValue = String.format("%.2f", cal_val) + getByteString(i);
				}
				break;
			}
		}
		return returnValue;
	}
	
	/**
	 * Unit suffix for a power of 1024; any index outside 0 to 3 returns null.
	 */
	public static String getByteString(int idx)
	{
		String returnValue = null;
		switch(idx)
		{
			case 0: // byte.
				returnValue = "B";
			break;
			case 1: // KB
				returnValue = "KB";
			break;
			case 2: // MB
				returnValue = "MB";
			break;
			case 3: // GB
				returnValue = "GB";
			break;			
		}
		
		return returnValue;
	}
	
	public static int getBitmapWidth(String file_path)
	{
		int returnValue = 0;
		try{
			// inJustDecodeBounds makes decodeFile read only the image header and fill outWidth and
			// outHeight without allocating pixels.
			BitmapFactory.Options dimensions = new BitmapFactory.Options();
			dimensions.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file_path, dimensions);
			returnValue = dimensions.outWidth;
		}catch(Exception ex){}
		
		return returnValue;
	}
	
	public static int getBitmapHeight(String file_path)
	{
		int returnValue = 0;
		try{
			BitmapFactory.Options dimensions = new BitmapFactory.Options();
			dimensions.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file_path, dimensions);
			returnValue = dimensions.outHeight;
		}catch(Exception ex){}
		
		return returnValue;
	}
	
	/**
	 * Turns the speed setting into pixels moved per tick. Example: setting "1" with a 720 px view
	 * gives 720 * 0.416 = 299.52, which is truncated to 299. A setting outside 0 to 3 leaves the
	 * rate at 0, so the result is 0. Text that is not a number throws NumberFormatException.
	 */
	public static int getAniSpeed(String ani_speed, int viewWidth)
	{
		double culRate = 0;
		int val = Integer.parseInt(ani_speed);
		
		switch(val)
		{
			case 0:
				culRate = ANI_MODE_VERY_FAST;
				break;
			case 1:
				culRate = ANI_MODE_FAST;
				break;					
			case 2:
				culRate = ANI_MODE_MID;
				break;
			case 3:
				culRate = ANI_MODE_SLOW;
				break;
		}
		
		return (int)(viewWidth * culRate);
	}
	
	/**
	 * Takes the characters at indexes 0, 2 and 4, so "1.2.3" becomes 123. Every part must be one
	 * digit and the string at least 5 characters long; otherwise it throws an index or number
	 * format exception.
	 */
	public static int getNumVerion(String strVersion)
	{
		char[] chNum = new char[3];
		chNum[0] = strVersion.charAt(0);
		chNum[1] = strVersion.charAt(2);
		chNum[2] = strVersion.charAt(4);
		
		String strNum = new String(chNum);
		return Integer.parseInt(strNum);
	}
	
	/**
	 * Sorts buff in place between left and right, both inclusive, ordered by WEStringComparator.
	 * It partitions around the middle element, swaps pairs that are on the wrong side, then
	 * recurses on each side. right must be a valid index, so an empty list throws.
	 */
	public static void quickSort(ArrayList<String> buff,
			int left, int right)
	{
		int i = left;
		int j = right;
		int cF = (i + j) / 2;
		String pivotStr = buff.get(cF); 
		String leftStr = "";
		String rightStr = "";
		
		WEStringComparator weCompare = new WEStringComparator();
		
		do
		{
			while(weCompare.compare(buff.get(i), pivotStr) < 0 ) i++;
			while(weCompare.compare(buff.get(j), pivotStr) > 0 ) j--;
			
			// After a swap both indexes move past the swapped pair, so neither is compared again
			// in this pass.
			if(i <= j)
			{
				leftStr = buff.get(i);
				rightStr = buff.get(j);
				
				buff.set(i, rightStr);
				buff.set(j, leftStr);
				
				i++;
				j--;
			}
		}while(i < j);
		
		// j and i are where the two partitions end after the loop, and each side recurses only
		// while it still holds more than one element.
		if(left < j)
			quickSort(buff, left, j);
		if(right > i)
			quickSort(buff, i, right);
	}
	
	/**
	 * Returns now plus after_day days in local time, in milliseconds since the epoch; a negative
	 * count moves backwards.
	 */
	public static long getCalLimitTimeMillis(Context mContext, int after_day)
	{
		Calendar mCalendar = new GregorianCalendar();
		mCalendar.add(Calendar.DATE, after_day);
		return mCalendar.getTimeInMillis();
	}
	
	public static long getCalCurrentTimeMillis(Context mContext)
	{
		Calendar mCalendar = new GregorianCalendar();
		return mCalendar.getTimeInMillis();
	}
	
	/**
	 * Formats time in local time. Without separators the result is "yyyyMMdd_HHmm". With
	 * separators it is "yyyy.MM.dd HH" followed by the hour and minute suffix characters.
	 * include_sec appends the seconds, followed by its own suffix only when separators are on.
	 */
	public static String getConvertTimeToString(boolean include_sec, boolean include_gubun, long time)
	{
		Calendar mCalendar = new GregorianCalendar();
		mCalendar.setTimeInMillis(time);
		Integer year = mCalendar.get(Calendar.YEAR);
		Integer month = mCalendar.get(Calendar.MONTH) + 1;
		Integer day = mCalendar.get(Calendar.DATE);
		Integer hour = mCalendar.get(Calendar.HOUR_OF_DAY);
		Integer min = mCalendar.get(Calendar.MINUTE);
		Integer sec = mCalendar.get(Calendar.SECOND);
		
		String strYear = year.toString();
		String strMonth = "";
		String strDay = "";
		String strHour = "";
		String strMin = "";
		String strSec = "";
		
		// A single digit means the value is below 10, so it gets a leading zero.
		if(month.toString().length() == 1) strMonth = "0" + month.toString(); 
		else strMonth = month.toString();
		
		if(day.toString().length() == 1) strDay = "0" + day.toString(); 
		else strDay = day.toString();
		
		if(hour.toString().length() == 1) strHour = "0" + hour.toString();
		else strHour = hour.toString();
		
		if(min.toString().length() == 1) strMin = "0" + min.toString();
		else strMin = min.toString();
		
		if(sec.toString().length() == 1) strSec = "0" + sec.toString();
		else strSec = sec.toString();
		
		String currentTime = "";
		if(include_gubun)
		{
			currentTime = strYear + "." + strMonth + "." + strDay + " " + 
				strHour + "\uC2DC" + strMin + "\uBD84";
		}else{
			currentTime = strYear + strMonth + strDay + "_" + strHour + strMin;
		}
		
		if(include_sec)
		{
			if(include_gubun) currentTime += strSec + "\uCD08";
			else currentTime += strSec;
		}
		return currentTime;
	}
	
	/**
	 * Checking isRecycled first stops a bitmap from being recycled twice.
	 */
	public static void recycleBitmap( final Bitmap bmp )
	{
		if( bmp != null && !bmp.isRecycled() )
		{
			bmp.recycle();
		}
	}
	
	/**
	 * Recycles the bitmap behind the view's drawable when it is a BitmapDrawable. A null view or
	 * drawable does nothing.
	 */
	public static void recycleBitmap( final ImageView iv )
	{
		if( iv != null )
		{
			Drawable d = iv.getDrawable();
			if( d != null )
			{
				if( d instanceof BitmapDrawable ) 
				{
					Bitmap b = ((BitmapDrawable)d).getBitmap();
					if( b != null )
						b.recycle();
				}
				// Clearing the callback detaches the drawable from the view, so it no longer holds
				// a reference to it.
				d.setCallback( null );
			}
		}
	}
	
	/**
	 * Returns the ISO country code reported by the SIM's provider.
	 */
	public static String getNationCode(Context mContext)
	{
		TelephonyManager tm = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
		String countryCode = tm.getSimCountryIso();
		return countryCode;
	}
}
