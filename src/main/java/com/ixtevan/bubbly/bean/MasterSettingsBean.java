/*
 * Holds the user's settings for the floating bubble: size, type and its resource name,
 * transparency, the apps opened by swipe up, down and side, feature toggles, hidden and edge
 * package lists, and a map of configured alphabetic apps. The constructor sets the defaults, the
 * two package lists are created when first read, and the map exists from construction and is
 * reached only through its getter. Setters store what they are given without checks.
 */
package com.ixtevan.bubbly.bean;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import com.ixtevan.bubbly.util.Constants;

public class MasterSettingsBean {

    private int bubbleSize;
    /**
     * The three swipe app fields get no default and stay null until set. bubbleType and
     * bubbleTypeResource are set as a pair in the constructor but have separate setters, so
     * nothing keeps them matching afterwards.
     */
    private String bubbleType,swipeUpApp,swipeDownApp,swipeSideApp,bubbleTypeResource;
    private float bubbleTransparency;
    /**
     * The field initialisers for recommendedStatus and connectedInFB match the values the
     * constructor assigns again.
     */
    private boolean isMusicControlsOn,isSwipeGesturesOn,isHideOnFullScreenEnabled,
                    isLeftHanded,isEdgeConfigured,isMusicToggleRemembered,
                    isHideOnTheAppRemembered,isDeviceAdminEnabled,isBubblyRated,
                    recommendedStatus=false,
                    connectedInFB=false;

    private List<String> hiddenAppsPackageList,edgeAppsPackageList;
    /**
     * Created in the constructor and has no setter; the getter returns this same HashMap, so
     * entries put through it stay in the bean.
     */
    private Map<String,String> configuredAplhabeticAppsMap;

    public Map<String, String> getConfiguredAplhabeticAppsMap() {
        return configuredAplhabeticAppsMap;
    }

    public boolean isRecommendedStatus() {
        return recommendedStatus;
    }

    public void setRecommendedStatus(boolean recommendedStatus) {
        this.recommendedStatus = recommendedStatus;
    }

    public boolean isConnectedInFB() {
        return connectedInFB;
    }

    public void setConnectedInFB(boolean connectedInFB) {
        this.connectedInFB = connectedInFB;
    }

    public boolean isBubblyRated() {
        return isBubblyRated;
    }

    public void setBubblyRated(boolean isBubblyRated) {
        this.isBubblyRated = isBubblyRated;
    }

    public String getBubbleTypeResource() {
        return bubbleTypeResource;
    }

    public void setBubbleTypeResource(String bubbleTypeResource) {
        this.bubbleTypeResource = bubbleTypeResource;
    }

    public boolean isDeviceAdminEnabled() {
        return isDeviceAdminEnabled;
    }

    public void setDeviceAdminEnabled(boolean isDeviceAdminEnabled) {
        this.isDeviceAdminEnabled = isDeviceAdminEnabled;
    }

    public int getBubbleSize() {
        return bubbleSize;
    }
    public void setBubbleSize(int bubbleSize) {
        this.bubbleSize = bubbleSize;
    }

    public String getBubbleType() {
        return bubbleType;
    }

    public void setBubbleType(String bubbleType) {
        this.bubbleType = bubbleType;
    }

    public boolean isMusicToggleRemembered() {
        return isMusicToggleRemembered;
    }
    public void setMusicToggleRemembered(boolean isMusicToggleRemembered) {
        this.isMusicToggleRemembered = isMusicToggleRemembered;
    }
    public boolean isHideOnTheAppRemembered() {
        return isHideOnTheAppRemembered;
    }
    public void setHideOnTheAppRemembered(boolean isHideOnTheAppRemembered) {
        this.isHideOnTheAppRemembered = isHideOnTheAppRemembered;
    }
    public boolean isLeftHanded() {
        return isLeftHanded;
    }
    public void setLeftHanded(boolean isLeftHanded) {
        this.isLeftHanded = isLeftHanded;
    }
    public boolean isEdgeConfigured() {
        return isEdgeConfigured;
    }
    public void setEdgeConfigured(boolean isEdgeConfigured) {
        this.isEdgeConfigured = isEdgeConfigured;
    }
    public boolean isSwipeGesturesOn() {
        return isSwipeGesturesOn;
    }
    public void setSwipeGesturesOn(boolean isSwipeGesturesOn) {
        this.isSwipeGesturesOn = isSwipeGesturesOn;
    }
    public boolean isHideOnFullScreenEnabled() {
        return isHideOnFullScreenEnabled;
    }
    public void setHideOnFullScreenEnabled(boolean isHideOnFullScreenEnabled) {
        this.isHideOnFullScreenEnabled = isHideOnFullScreenEnabled;
    }
    public boolean isMusicControlsOn() {
        return isMusicControlsOn;
    }
    public void setMusicControlsOn(boolean isMusicControlsOn) {
        this.isMusicControlsOn = isMusicControlsOn;
    }
    public List<String> getHiddenAppsPackageList() {
        // Created as an empty LinkedList when absent, so this getter never returns null, even
        // after setHiddenAppsPackageList(null); adding to the returned list changes the bean's own
        // list.
        if(hiddenAppsPackageList==null){
            hiddenAppsPackageList = new LinkedList<String>();
            }
        return hiddenAppsPackageList;
    }
    public void setHiddenAppsPackageList(List<String> hiddenAppsPackageList) {
        this.hiddenAppsPackageList = hiddenAppsPackageList;
    }
    public List<String> getEdgeAppsPackageList() {
        // Same lazy creation as the hidden list: an unset or null list becomes a fresh empty
        // LinkedList on first read.
        if(edgeAppsPackageList==null){
            edgeAppsPackageList = new LinkedList<String>();
            }
        return edgeAppsPackageList;
    }
    public void setEdgeAppsPackageList(List<String> edgeAppsPackageList) {
        this.edgeAppsPackageList = edgeAppsPackageList;
    }
    public String getSwipeUpApp() {
        return swipeUpApp;
    }
    public void setSwipeUpApp(String swipeUpApp) {
        this.swipeUpApp = swipeUpApp;
    }
    public String getSwipeDownApp() {
        return swipeDownApp;
    }
    public void setSwipeDownApp(String swipeDownApp) {
        this.swipeDownApp = swipeDownApp;
    }
    public String getSwipeSideApp() {
        return swipeSideApp;
    }
    public void setSwipeSideApp(String swipeSideApp) {
        this.swipeSideApp = swipeSideApp;
    }

    /**
     * Swipe gestures and hiding on full screen start enabled and every other toggle starts false;
     * size starts at Constants.BUBBLE_MEDIUM and transparency at
     * Constants.BUBBLE_TRANSPARENCY_SOLID.
     */
    public MasterSettingsBean(){
        isMusicControlsOn=false;
        isSwipeGesturesOn=true;
        isHideOnFullScreenEnabled=true;
        isLeftHanded=false;
        isEdgeConfigured=false;
        isMusicToggleRemembered=false;
        isHideOnTheAppRemembered=false;
        isDeviceAdminEnabled=false;
        isBubblyRated=false;
        recommendedStatus = false;
        connectedInFB =false;
        bubbleSize=Constants.BUBBLE_MEDIUM;
        bubbleType= "Bubble";
        bubbleTypeResource= "bubble";
        bubbleTransparency=Constants.BUBBLE_TRANSPARENCY_SOLID;
        // The only place this map is assigned, so every instance has a non-null map.
        configuredAplhabeticAppsMap = new HashMap<>();
    }

   /**
    * Returns this instance without changing any field; defaults are set only by the constructor,
    * so calling this on a changed bean leaves its values as they are.
    */
   public MasterSettingsBean setDefaultValues(){
       return this;
   }

    public float getBubbleTransparency() {
        return bubbleTransparency;
    }

    /**
     * Stored as given with no range check; the constructor's starting value is
     * Constants.BUBBLE_TRANSPARENCY_SOLID.
     */
    public void setBubbleTransparency(float bubbleTransparency) {
        this.bubbleTransparency = bubbleTransparency;
    }

}
