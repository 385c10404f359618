package com.zalsalor.ourcomicviewer.free.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's own stored settings, kept in the default SharedPreferences beside the ones that
 * advanced_pref shows.
 */
public class Preference {
	
	/**
	 * Off when the key has never been written.
	 */
	static public boolean getGoDirectComicViewerFlag(Context context){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean("pref_go_direct_comic_viewer", false);
	}
	
	/**
	 * commit() writes before it returns, so a read right after it, from any screen, sees the new
	 * flag.
	 */
	static public void setGoDirectComicViewerFlag(Context context, boolean flag){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	    SharedPreferences.Editor editor = prefs.edit();

	    editor.putBoolean("pref_go_direct_comic_viewer", flag);
	    editor.commit();
	}
	
	// The settings screen's fit-to-screen key, with advanced_pref's default.
	static public boolean getPrefFitScreen(Context context){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean("pref_set_fit_screen", true);
	}
	
	/**
	 * On when the key has never been written.
	 */
	static public boolean getSystemBrightness(Context context){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean("pref_system_brightness", true);
	}
	
	static public void setSystemBrightness(Context context, boolean flag){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	    SharedPreferences.Editor editor = prefs.edit();

	    editor.putBoolean("pref_system_brightness", flag);
	    editor.commit();
	}
	
	// The viewer's own brightness, a percent from 0 to 100.
	static public int getViewerBrightnessVal(Context context){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// 50 when never written. The setter stores any int as given, so callers keep it within 0
		// to 100.
		return prefs.getInt("pref_viewer_brightness_val", 50);
	}
	
	static public void setViewerBrightnessVal(Context context, int val){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	    SharedPreferences.Editor editor = prefs.edit();

	    editor.putInt("pref_viewer_brightness_val", val);
	    editor.commit();
	}
	
	// No screen shows this setting; on by default, so the page curl runs.
	static public boolean getHardwareAccelator(Context context){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean("pref_hardware_accelator", true);
	}
}
