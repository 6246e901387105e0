/*
 * Holds one launchable item's display data, such as name, package, icons, action type, label
 * initial and a per-character score map, along with the usage figures that rank it. Weight samples
 * passed to updateWeightage add to a running total and to a newest-first history, and the two are
 * combined into aggWeightage. compareTo sorts beans highest first, by aggWeightage when ActionUtil
 * reports app access granted and by launchCount otherwise.
 */
package com.ixtevan.bubbly.bean;

import android.graphics.Bitmap;

import com.ixtevan.bubbly.util.ActionUtil;
import com.ixtevan.bubbly.util.CommonUtil;
import com.ixtevan.bubbly.util.Constants;

import java.util.LinkedList;
import java.util.Map;

public class AppBean implements Comparable<AppBean> {

    private String appName,pkgName,actionType,appLabelInitial;
    private int customId;
    private Bitmap appIcon,negAppIcon;
    private Map<Character,Float> charScoreMap;
    private long launchCount;
    private double currWeightage,prevWeightage,aggWeightage;
    /**
     * Starts at Integer.MAX_VALUE and keeps that value until setOrder is called.
     */
    private int order = Integer.MAX_VALUE;
    private LinkedList<Double> weightageHistory;

    public AppBean(){
        weightageHistory = new LinkedList<Double>();
    }

    /**
     * On Lollipop or above, only the change since the previous weight is recorded. For example,
     * with prevWeightage 10 and weight 14, the difference 4 goes through CommonUtil.getAbsValue
     * and 14 becomes the new baseline. Below Lollipop the weight is recorded as given. The
     * recorded value goes into the history and into currWeightage, then aggWeightage is rebuilt by
     * passing currWeightage with 25 and the history sum with 75 to CommonUtil.getPercentage.
     */
    public void updateWeightage(double weight,boolean isLollipopOrAbove){
        double weightValue;
        if(isLollipopOrAbove){
            weightValue = CommonUtil.getAbsValue(weight-prevWeightage);
            prevWeightage = weight;
        }else {
            weightValue = weight;
        }
        updateWeghtageHistory(weightValue);
        currWeightage += weightValue;
        aggWeightage = CommonUtil.getPercentage(currWeightage, 25f)+CommonUtil
                .getPercentage(getWeightageHistorySum(),75f);
    }

    public double getAggWeightage(){
        return aggWeightage;
    }
    public long getLaunchCount() {
        return launchCount;
    }

    public void setLaunchCount(long launchCount) {
        this.launchCount = launchCount;
    }

    public void updateLaunchCount(){
        launchCount+=1;
    }

    public double getCurrWeightage() {
        return currWeightage;
    }

    /**
     * Also resets prevWeightage, so the next Lollipop-or-above update measures its change from
     * this value.
     */
    public void setCurrWeightage(double currWeightage) {
        this.currWeightage = currWeightage;
        prevWeightage = currWeightage;
    }

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public Bitmap getNegAppIcon() {
        return negAppIcon;
    }

    public void setNegAppIcon(Bitmap negAppIcon) {
        this.negAppIcon = negAppIcon;
    }

    public String getAppLabelInitial() {
        return appLabelInitial;
    }

    public void setAppLabelInitial(String appLabelInitial) {
        this.appLabelInitial = appLabelInitial;
    }

    public int getCustomId() {
        return customId;
    }

    public void setCustomId(int customId) {
        this.customId = customId;
    }

    public String getPkgName() {
        return pkgName;
    }
    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }
    public Bitmap getAppIcon() {
        return appIcon;
    }
    public void setAppIcon(Bitmap appIcon) {
        this.appIcon = appIcon;
    }
    public String getAppName() {
        return appName;
    }
    public void setAppName(String appName) {
        this.appName = appName;
    }
    public Map<Character,Float> getCharScoreMap() {
        return charScoreMap;
    }
    public void setCharScoreMap(Map<Character,Float> charScoreMap) {
        this.charScoreMap = charScoreMap;
    }

    /**
     * Drops tail entries while the list is longer than Constants.WEIGHTAGE_HISTORY_LIMIT, then
     * adds the new value at the head, so the list holds at most the limit plus one.
     */
    private void updateWeghtageHistory(double weight){
        while (weightageHistory.size() > Constants.WEIGHTAGE_HISTORY_LIMIT){
            weightageHistory.removeLast();
        }
        weightageHistory.addFirst(weight);
    }

    public double getWeightageHistorySum(){
        double sum=0;
        for(Double elem : weightageHistory){
            sum+=elem;
        }
        return sum;
    }

    @Override
    public int compareTo(AppBean appBean) {
        int val=0;
        if(ActionUtil.getInstance().isAppAccessGranted()) {
            // The argument's value comes first, so larger values sort earlier; the branch is
            // chosen per comparison, so the access state should stay fixed during a sort.
            val = Double.compare(appBean.aggWeightage,this.aggWeightage);
        }
        else {
            val = Double.compare(appBean.launchCount,this.launchCount);
        }
        return val;
    }

}
