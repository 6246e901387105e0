/*
 * Persists the app's settings in the private SharedPreferences file Constants.PREF_FILE_NAME
 * through a lazily created singleton. getInstance must run before any getter or setter, because it
 * opens the file and creates the one static Editor that every setter shares. Each setter puts its
 * key and calls commit, which writes synchronously before returning. Getters supply a default when
 * a key is missing: bubble position 40 on each axis, display 768 by 1024, service active and first
 * launch true, every help and usage access flag false, and an empty set of launcher packages.
 */
package com.ixtevan.bubbly.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class SettingsManager {
	
	/**
	 * These strings are the keys stored in the file; renaming one means values saved under the old
	 * key are no longer read.
	 */
	private final String BUBBLE_X = "BUBBLE_X";
	private final String BUBBLE_Y = "BUBBLE_Y";
	private final String DISPLAY_X = "DISPLAY_X";
	private final String DISPLAY_Y = "DISPLAY_Y";
	private final String FIRST_LAUNCH = "FIRST_LAUNCH";
	private final String LAUNCHER_PKGS = "LAUNCHER_PKGS";
	private final String SERVICE_ACTIVE = "SERVICE_ACTIVE";
	private final String HELP_TAP_BUBBLE = "HELP_TAP_BUBBLE";
	/**
	 * Static, so every caller shares the same preferences and editor whatever context it passes
	 * later.
	 */
	private static SettingsManager settingsManager;
	private static SharedPreferences settings;
	private static SharedPreferences.Editor editor;

	private final String HELP_MOST_USED = "HELP_MOST_USED";
	private final String HELP_DRAW_GESTURE = "HELP_DRAW_GESTURE";
	private final String HELP_DOUBLE_TAP = "HELP_DOUBLE_TAP";
	private final String HELP_SWIPE_BUBBLE = "HELP_SWIPE_BUBBLE";
	private final String HELP_TAP_ICON = "HELP_TAP_ICON";
	private final String HELP_TAP_PIN = "HELP_TAP_PIN";
	private final String HELP_PIN_APP = "HELP_PIN_APP";
	private final String HELP_MOVE_BUBBLE = "HELP_MOVE_BUBBLE";
	private final String USAGE_ACCESS_DONT_SHOW_ME = "USAGE_ACCESS_DONT_SHOW_ME";
	private final String USAGE_ACCESS_API_AVAILABILITY = "USAGE_ACCESS_API_AVAILABILITY";
	
	private SettingsManager(){
		
	}
	
	@SuppressLint("CommitPrefEdits")
	public static SettingsManager getInstance(Context ctx){
		if(settingsManager == null){
			settingsManager = new SettingsManager();
			// ctx is used only here to open the file; the contexts passed on later calls are not
			// used.
			settings = ctx.getSharedPreferences(Constants.PREF_FILE_NAME, Context.MODE_PRIVATE);
			editor = settings.edit();
		}
		return settingsManager;
	}
	
	public float getBubbleXPercent(){
		return settings.getFloat(BUBBLE_X, 40.0f);
	}
	
	public void setBubbleXPercent(float x){
		// Clamped only from above: 150 is stored as 100, while -5 is stored unchanged.
		editor.putFloat(BUBBLE_X, x > 100 ? 100 : x);
		editor.commit();
	}
	
	public float getBubbleYPercent(){
		return settings.getFloat(BUBBLE_Y, 40.0f);
	}
	
	public void setBubbleYPercent(float y){
		// Same upper clamp as the X percent: 120 becomes 100, and negatives pass through.
		editor.putFloat(BUBBLE_Y, y > 100 ? 100 : y);
		editor.commit();
	}
	
	public float getDisplayX(){
		return settings.getFloat(DISPLAY_X, 768.0f);
	}
	
	/**
	 * Unlike the percent setters, display sizes are stored as given, with no clamping.
	 */
	public void setDisplayX(float x){
		editor.putFloat(DISPLAY_X, x);
		editor.commit();
	}
	
	public float getDisplayY(){
		return settings.getFloat(DISPLAY_Y, 1024.0f);
	}
	
	public void setDisplayY(float y){
		editor.putFloat(DISPLAY_Y, y);
		editor.commit();
	}
	
	public boolean isServiceActive(){
		// Defaults to true, so a fresh install reports the service as active before
		// setServiceActive is ever called.
		return settings.getBoolean(SERVICE_ACTIVE, true);
	}
	
	public void setServiceActive(boolean status){
		// Logs each change under the tag SERVICE_ACTIVE before writing it.
		Log.d("SERVICE_ACTIVE","Status: "+status);
		editor.putBoolean(SERVICE_ACTIVE, status);
		editor.commit();
	}
	
	/**
	 * Each help getter and setter pair reads and writes one HELP_ key, and an unset flag reads
	 * false.
	 */
	public boolean isTapBubbleHelp(){
		return settings.getBoolean(HELP_TAP_BUBBLE, false);
	}
	
	public void setTapBubbleHelp(boolean status){
		editor.putBoolean(HELP_TAP_BUBBLE, status);
		editor.commit();
	}
	
	public boolean isMostUsedHelp(){
		return settings.getBoolean(HELP_MOST_USED, false);
	}
	
	public void setMostUsedHelp(boolean status){
		editor.putBoolean(HELP_MOST_USED, status);
		editor.commit();
	}
	
	public boolean isMoveBubbleHelp(){
		return settings.getBoolean(HELP_MOVE_BUBBLE, false);
	}
	
	public void setMoveBubbleHelp(boolean status){
		editor.putBoolean(HELP_MOVE_BUBBLE, status);
		editor.commit();
	}
	
	public boolean isDoubleTapHelp(){
		return settings.getBoolean(HELP_DOUBLE_TAP, false);
	}
	
	public void setDoubleTapHelp(boolean status){
		editor.putBoolean(HELP_DOUBLE_TAP, status);
		editor.commit();
	}
	
	public boolean isSwipeBubbleHelp(){
		return settings.getBoolean(HELP_SWIPE_BUBBLE, false);
	}
	
	public void setSwipeBubbleHelp(boolean status){
		editor.putBoolean(HELP_SWIPE_BUBBLE, status);
		editor.commit();
	}
	
	public boolean isTapIconHelp(){
		return settings.getBoolean(HELP_TAP_ICON, false);
	}
	
	public void setTapIconHelp(boolean status){
		editor.putBoolean(HELP_TAP_ICON, status);
		editor.commit();
	}
	
	public boolean isTapPinHelp(){
		return settings.getBoolean(HELP_TAP_PIN, false);
	}
	
	public void setTapPinHelp(boolean status){
		editor.putBoolean(HELP_TAP_PIN, status);
		editor.commit();
	}
	
	public boolean isPinAppHelp(){
		return settings.getBoolean(HELP_PIN_APP, false);
	}
	
	public void setPinAppHelp(boolean status){
		editor.putBoolean(HELP_PIN_APP, status);
		editor.commit();
	}
	
	public boolean isDrawGestureHelp(){
		return settings.getBoolean(HELP_DRAW_GESTURE, false);
	}
	
	public void setDrawGestureHelp(boolean status){
		editor.putBoolean(HELP_DRAW_GESTURE, status);
		editor.commit();
	}
	
	public boolean isFirstLaunch(){
		// Reads true until setFirstLaunch(false) has been committed.
		return settings.getBoolean(FIRST_LAUNCH, true);
	}
	
	public void setFirstLaunch(boolean status){
		editor.putBoolean(FIRST_LAUNCH, status);
		editor.commit();
	}
	
	/**
	 * The getter and setServiceActive-style setter have different names but share the
	 * USAGE_ACCESS_DONT_SHOW_ME key.
	 */
	public boolean isDontShowMeChecked(){
		return settings.getBoolean(USAGE_ACCESS_DONT_SHOW_ME, false);
	}
	
	public void setDontShowMeForUsageAccess(boolean status){
		editor.putBoolean(USAGE_ACCESS_DONT_SHOW_ME, status);
		editor.commit();
	}
	
	/**
	 * Reads false until setUsageAccessApiAvailability has stored a value.
	 */
	public boolean isUsageAccessApiAvailable(){
		return settings.getBoolean(USAGE_ACCESS_API_AVAILABILITY, false);
	}
	
	public void setUsageAccessApiAvailability(boolean availability){
		editor.putBoolean(USAGE_ACCESS_API_AVAILABILITY, availability);
		editor.commit();
	}
	
	public Set<String> getlauncherPkgs(){
		// When the key is unset, a new empty HashSet is created and returned on each call.
		return settings.getStringSet(LAUNCHER_PKGS, new HashSet<String>());
	}
	
	public void setLauncherPkgs(Set<String> pkgs){
		// Stores the whole set under one key, replacing any earlier set rather than merging with
		// it.
		editor.putStringSet(LAUNCHER_PKGS, pkgs);
		editor.commit();
	}
}
