/*
 * Reads the default display's size through the window service and the device's total memory from
 * the first line of /proc/meminfo, and keeps the results in two static fields for other code to
 * read. initScreenLevel sets screenLevel from the display width and the memory figure.
 * getTotalMemoryMb also sets totalMemoryMb each time it runs. Nothing here stops a caller from
 * reading either field before it has been set.
 */
package app.download;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.talsavia.mobile.PtApplication;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class DisplayInfo {
	
	/**
	 * Stays 0 until initScreenLevel runs; after that it is 1 or 2.
	 */
	public static int screenLevel = 0;
	
	/**
	 * Stays 0 until getTotalMemoryMb has run at least once.
	 */
	public static int totalMemoryMb = 0;
	
    //获得屏幕的宽度  
    public static int getScreenWidth() {  
    	
    	// Uses the application context, so it works without an Activity at hand.
    	WindowManager wm = (WindowManager) PtApplication.getAppContext().getSystemService(
				Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		
        return display.getWidth();  
    }  
  
    //获得屏幕高度  
    public static int getScreenHeight() {  
    	WindowManager wm = (WindowManager) PtApplication.getAppContext().getSystemService(
				Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		return display.getHeight();
    }
    
    public static void initScreenLevel(Context ctx) {
    	
		WindowManager wm = (WindowManager) ctx.getSystemService(
				Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		
		// Only 1920-wide screens with more than 512 MB get level 1, and every other screen gets 2.
		// The memory is read for every screen, since getTotalmem reports it.
		getTotalMemoryMb();
		// A 1280-wide display gets level 2 whatever its memory.
		if (display.getWidth() == 1280) {
			screenLevel = 2;
		} else if (display.getWidth() == 1920 && getTotalMemoryMb() > 512) {
			// 只有内存为512M 以上的盒子才给原始画质
			screenLevel = 1;
		} else {
			screenLevel = 2;
		}
    }
    
    public static boolean isLargeScreen(Activity act) {
    	// Starts as true, so a null activity is treated as a large screen.
    	boolean large = true;
    	
    	if (act != null) {
	    	WindowManager wm = (WindowManager) act.getSystemService(Context.WINDOW_SERVICE);
	    	Display d = wm.getDefaultDisplay();
	    	// Both sides must be over the limits: 1920x1080 gives true, while 1280x720 or 1920x800
	    	// gives false.
	    	large = (d.getHeight() > 900) && (d.getWidth() > 1800);
    	}
    	return large;
    }
    
    public static long getTotalMemoryMb() {
    	BufferedReader reader = null;
		String aLine = null;

		try {
			// Only the first line is read, with a reader buffer of 8 characters.
			reader = new BufferedReader(new FileReader("/proc/meminfo"), 8);
			aLine = reader.readLine();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// Takes the text between ':' and the first 'k', trims it, and divides by 1024 using
		// integer division, so "MemTotal:  2048000 kB" gives 2000.
		long mbTotal = Integer.parseInt(aLine.substring(
				aLine.indexOf(':') + 1, aLine.indexOf('k')).trim()) / 1024;
		Log.i("PTL", "总共: >>>>>>>>>> " + mbTotal);

		totalMemoryMb = (int)mbTotal;
		return mbTotal;
    }
    
}
