/*
 * Links a gesture key and a string alpha coefficient to recorded Gesture samples, the AppBean they
 * open and a preview Bitmap.
 */
package com.ixtevan.bubbly.bean;

import android.gesture.Gesture;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class GestureBean {

    private String gestureKey,alphaCoefficient;
    private List<Gesture> gestureList;
    private AppBean appBean;
    private Bitmap bitmap;

    public String getAlphaCoefficient() {
        return alphaCoefficient;
    }

    public void setAlphaCoefficient(String alphaCoefficient) {
        this.alphaCoefficient = alphaCoefficient;
    }

    /**
     * Creates the list on first use, so getGestureList returns null until this method or
     * setGestureList has run; after setGestureList, new gestures are added to the list that was
     * passed in.
     */
    public void addGesture(Gesture gesture){
        if(gestureList==null){
            gestureList= new ArrayList<>();
        }
        gestureList.add(gesture);
    }
    public String getGestureKey() {
        return gestureKey;
    }
    public void setGestureKey(String gestureKey) {
        this.gestureKey = gestureKey;
    }
    public List<Gesture> getGestureList() {
        return gestureList;
    }
    public void setGestureList(List<Gesture> gestureList) {
        this.gestureList = gestureList;
    }
    public AppBean getAppBean() {
        return appBean;
    }
    public void setAppBean(AppBean appBean) {
        this.appBean = appBean;
    }
    public Bitmap getBitmap() {
        return bitmap;
    }
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }



}
