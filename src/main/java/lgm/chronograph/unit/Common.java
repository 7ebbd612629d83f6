/*
 * Static helpers used across the app: converting the millisecond clock to and from a seconds-based
 * time, formatting those times as text, parsing numbers with fallbacks, checking location
 * providers, and converting dp and sp to pixels. It also holds pairs of unit converters between
 * metric and imperial measures, where each pair undoes the other apart from float rounding. No
 * method keeps any state.
 */
package lgm.chronograph.unit;

import android.content.Context;
import android.location.LocationManager;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Common {

	/**
	 * Keeps the first ten digits of the millisecond clock as seconds, which equals dividing by
	 * 1000 only while that value has exactly 13 digits; 1700000000123 gives 1700000000.
	 */
	public static int getPHPTime(){
		long javaTime = System.currentTimeMillis();
		String sJavaTime = javaTime + "";
		sJavaTime = sJavaTime.substring(0, 10);
		return Integer.parseInt(sJavaTime);
	}
	
	public static long phpTime2JavaTime(int phpTime){
		String sTime = phpTime + "";
		// Appending three zeros multiplies by 1000, so 1700000000 becomes 1700000000000 ms.
		sTime = sTime + "000";
		return Long.parseLong(sTime);
	}
	
	public static String formatJavaTime(long time)  {
        // Uses the device's default locale and time zone, so the same instant can print
        // differently on different devices.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
        Date date = new Date(time);
        String strDate = sdf.format(date);
        return strDate;
    }
	
	public static String formatPHPTime(int time){
		return formatJavaTime(phpTime2JavaTime(time));
	}
	
	public static void log(String msg){
		Log.i("Chronograph", msg);
	}
	
	/**
	 * Returns false for null or unparsable text, since every exception from the parse is
	 * swallowed.
	 */
	public static boolean isFloat(String str){
		boolean bRet = false;
		try 
		{  
		    Float.parseFloat(str);  
		    bRet = true;  
		}  
		catch (Exception e) 
		{  

		}
		return bRet;
	}

	/**
	 * Null or unparsable text returns defVal unchanged, so getFloat("abc", 1.5f) gives 1.5.
	 */
	public static float getFloat(String str, float defVal){
		float result = defVal;
		try 
		{  
			result = Float.parseFloat(str);  
		}  
		catch (Exception e) 
		{  

		}
		return result;
	}
	
	/**
	 * Text with a decimal part such as "12.5" fails Integer.parseInt and returns defVal.
	 */
	public static int getInt(String str, int defVal){
		int result = defVal;
		try 
		{  
			result = Integer.parseInt(str);  
		}  
		catch (Exception e) 
		{  

		}
		return result;
	}
	
	public static final boolean isGpsEnable(Context context) {
		LocationManager locationManager = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
		boolean isGPSProvider = locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean isNetworkProvider = locationManager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		// True if either the GPS or the network location provider is enabled.
		return isGPSProvider || isNetworkProvider;
	}
	
	public static int dp2px(Context context, float dp){
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive results to the nearest pixel, so 11 dp at
		// density 1.5 gives 16.5 and then 17.
		return (int) (dp * density + 0.5f);
	}
	
    public static int sp2px(Context context, float sp) {
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (sp * scale + 0.5f);
    }
    
	public static float g2gr(float g){
		return g * 15.43235f;
	}
	
	public static float gr2g(float gr){
		return gr / 15.43235f;
	}
	
	public static float mm2inch(float mm){
		return mm / 25.4f;
	}
	
	public static float inch2mm(float inch){
		return inch * 25.4f;
	}
	
	public static float c2f(float C){
		// For example, 100 C gives 212 F.
		return 9 * C / 5 + 32;
	}
	
	public static float f2c(float F){
		return (F - 32) * 5 / 9;
	}
	
	public static float mps2fps(float mps){
		// Uses a factor of 3.28, so 10 m/s gives 32.8 ft/s.
		return mps * 3.28f;
	}
	
	public static float fps2mps(float fps){
		return fps / 3.28f;
	}
	
	public static float rps2rpm(float rps){
		return rps * 60;
	}
	
	public static float rpm2rps(float rpm){
		return rpm / 60;
	}
}
