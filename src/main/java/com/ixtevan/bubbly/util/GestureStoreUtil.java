/*
 * Holds two gesture libraries behind one lazily created instance. The user library is kept in a
 * file under the app's files directory and can be added to and pruned. The alphabet library is
 * loaded from a raw resource and is only read here. isGesturePresent matches a drawn gesture
 * against either library above a score threshold. generateGestureBitMaps walks every user entry
 * and groups thumbnail beans into app and action lists keyed by KEY_APPS and KEY_ACTIONS.
 */
package com.ixtevan.bubbly.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.Prediction;
import android.graphics.Color;

import com.ixtevan.bubbly.R;
import com.ixtevan.bubbly.bean.AppBean;
import com.ixtevan.bubbly.bean.GestureBean;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GestureStoreUtil {

	/**
	 * A prediction must score strictly above these thresholds. The user library asks for a
	 * stronger match than the alphabet library.
	 */
	public static final  int MIN_PREDICITION_SCORE_USER = 4;
	public static final int MIN_PREDICITION_SCORE_ALPHABET = 2;

	/**
	 * Thumbnail width and height in pixels, inset and stroke color passed to Gesture.toBitmap.
	 */
	private final int GESTURE_WIDTH = 100;
	private final int GESTURE_HEIGHT = 100;
	private final int GESTURE_INSET = 15;
	private final int GESTURE_COLOR = Color.DKGRAY;

	private static Context ctx = null;
	private static GestureLibrary userLibrary = null;
	private static GestureLibrary alphabetLibrary = null;
	private static GestureStoreUtil storeInstance = null;

	private GestureStoreUtil() {

	}

	/**
	 * Only the first call keeps its context and loads both libraries, and both loads happen before
	 * the instance is returned. Synchronization stops two first calls from each building an
	 * instance.
	 */
	public static synchronized GestureStoreUtil getInstance(Context context) {
		if (storeInstance == null) {
			ctx = context;
			storeInstance = new GestureStoreUtil();

			File libFile = new File(context.getFilesDir(), "userLib");
			userLibrary = GestureLibraries.fromFile(libFile);
			userLibrary.load();

			alphabetLibrary = GestureLibraries.fromRawResource(context,
					R.raw.gestures);
			alphabetLibrary.load();
		}
		return storeInstance;
	}
	
	public GestureLibrary getUserLibrary() {
		return userLibrary;
	}
	
	public GestureLibrary getAlphabetLibrary() {
		return alphabetLibrary;
	}

	/**
	 * Null or empty keys are ignored. Otherwise the gesture is added under the key and the library
	 * file is written again on each call.
	 */
	public void saveGesture(Gesture gesture, String key) {
		if (!CommonUtil.isNullOrEmpty(key)) {
			userLibrary.addGesture(key, gesture);
			userLibrary.save();
		}
	}

	/**
	 * Removes every gesture listed in the bean from the bean's key, then writes the file once.
	 */
	public void removeGesture(GestureBean gBean) {
		for (Gesture g : gBean.getGestureList()) {
			userLibrary.removeGesture(gBean.getGestureKey(), g);
		}
		userLibrary.save();
	}

	/**
	 * Returns the name of the first prediction in the list from recognize that beats score, or
	 * null for a null gesture, a null library or no match. For example, with
	 * MIN_PREDICITION_SCORE_USER, a score of 4.0 fails and 4.1 passes.
	 */
	public String isGesturePresent(Gesture gesture, GestureLibrary gLib,
			int score) {
		if (gesture != null && gLib != null) {
			ArrayList<Prediction> predictions = gLib.recognize(gesture);
			if (predictions != null) {
				for (Prediction prediction : predictions) {
					if (prediction.score > score) {
						return prediction.name;
					}
				}
			}
		}
		return null;
	}

	@SuppressLint("UseSparseArrays")
	public Map<Integer, List<GestureBean>> generateGestureBitMaps() {
		List<GestureBean> appGesturesList = new ArrayList<>();
		List<GestureBean> actionGesturesList = new ArrayList<>();
		ActionUtil actionUtil = ActionUtil.getInstance();
		Map<Integer, List<GestureBean>> gesturesBitMap = new HashMap<>();
		AppBean appBean = null;
		String packageName = null;
		String alphaCoefficient = null;

		// A key containing COLON_SPLITTER is split into a package name and a coefficient, and its
		// gestures are grouped into one bean. Gestures under a key without it each get their own
		// bean, with the whole key used as the package name.
		for (String key : userLibrary.getGestureEntries()) {
			List<Gesture> aGestures = new ArrayList<>();
			List<Gesture> unknownGestures = new ArrayList<>();
			packageName = key;
			for (Gesture gesture : userLibrary.getGestures(key)) {
				if (key != null && key.contains(Constants.COLON_SPLITTER)) {
					packageName = key.split(Constants.COLON_SPLITTER)[0];
					alphaCoefficient = key.split(Constants.COLON_SPLITTER)[1];
					aGestures.add(gesture);
				} else {
					unknownGestures.add(gesture);
				}
			}

			// The bean built from the package name decides the group: OPEN_APP beans go to the
			// apps list, and any other custom id goes to the actions list.
			appBean = actionUtil.createAppBean(packageName, ctx);
			if (appBean.getCustomId() == ActionUtil.OPEN_APP) {
				addToList(aGestures, unknownGestures, appBean,
						appGesturesList, key, alphaCoefficient);
			} else {
				addToList(aGestures, unknownGestures, appBean,
						actionGesturesList, key, alphaCoefficient);
			}
		}

		gesturesBitMap.put(Constants.KEY_APPS, appGesturesList);
		gesturesBitMap.put(Constants.KEY_ACTIONS, actionGesturesList);
		return gesturesBitMap;
	}

	/**
	 * Grouped gestures yield one bean whose thumbnail is drawn from the first gesture, carrying
	 * the coefficient. Each ungrouped gesture yields its own bean with no coefficient set. Empty
	 * lists add nothing.
	 */
	private void addToList(List<Gesture> aGestures,
			List<Gesture> unknownGestures, AppBean appBean,
			List<GestureBean> gestureBeanList, String gestureKey,
			String alphaCoeff) {
		if (!CommonUtil.isNullOrEmpty(aGestures)) {
			GestureBean gestureBean = new GestureBean();
			gestureBean.setGestureKey(gestureKey);
			gestureBean.setAppBean(appBean);
			gestureBean.setGestureList(aGestures);
			gestureBean.setBitmap(aGestures.get(0).toBitmap(GESTURE_WIDTH,
					GESTURE_HEIGHT, GESTURE_INSET, GESTURE_COLOR));
			gestureBean.setAlphaCoefficient(alphaCoeff);
			gestureBeanList.add(gestureBean);
		}

		if (!CommonUtil.isNullOrEmpty(unknownGestures)) {
			for (Gesture gesture : unknownGestures) {
				GestureBean gestureBean = new GestureBean();
				gestureBean.setGestureKey(gestureKey);
				gestureBean.setAppBean(appBean);
				gestureBean.addGesture(gesture);
				gestureBean.setBitmap(gesture.toBitmap(GESTURE_WIDTH,
						GESTURE_HEIGHT, GESTURE_INSET, GESTURE_COLOR));
				gestureBeanList.add(gestureBean);
			}
		}
	}

}
