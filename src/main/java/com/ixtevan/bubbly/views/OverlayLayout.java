/*
 * Hosts the full-screen overlay around the bubble. It adds itself to the window manager at
 * construction and, whenever it becomes visible with no children built, creates a gesture view and
 * four hidden panels (configure, loading, app drawer, usage-access request). Each panel has a
 * boolean flag: open methods set it and slide the panel down from above, and hide methods clear
 * it, slide the panel up and out and return whether it was showing. Key-up events hide open panels
 * or else collapse the bubble. A background thread polls the foreground package every 500 ms and
 * collapses the bubble once it changes.
 */
package com.ixtevan.bubbly.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixtevan.bubbly.R;
import com.ixtevan.bubbly.activity.ConfiguredGesturesActivity;
import com.ixtevan.bubbly.adapters.AppSelectListAdapter;
import com.ixtevan.bubbly.bean.AppBean;
import com.ixtevan.bubbly.util.ActionUtil;
import com.ixtevan.bubbly.util.CommonUtil;
import com.ixtevan.bubbly.util.Constants;
import com.ixtevan.bubbly.util.InMemoryContainer;
import com.ixtevan.bubbly.util.SettingsManager;

import java.util.ArrayList;
import java.util.List;

public class OverlayLayout extends FrameLayout {

    private WindowManager.LayoutParams params;
    private WindowManager parent;
    private InMemoryContainer memory;
    private BubbleView bubble;
    private AppDrawerLayout appDrawerLayout;
    private List<EdgeView> edgeViews;
    private View configureView, loadingView, usageAccessRequestView;
    /**
     * These flags, not the children's actual visibility, gate the panels: each open method does
     * nothing while its flag is set, and each hide method does nothing while it is clear.
     * isCollapse is true only inside collapselayout.
     */
    private boolean usageAccessVisibility, loadingVisiblity, configureVisiblity, appDrawerVisiblity, isCollapse;
    private Context context;
    private GestureView gestureView;
    private Button usageAccessPosButton, usageAccessNegButton;
    private CheckBox dontShowAgain;
    /**
     * Foreground package recorded when the panels were last built; openLoadingView compares
     * against it.
     */
    private String topPkgOnOpen;
    /**
     * Read only in setVisibility, where it decides whether a rebuilt gesture view starts visible.
     */
    protected boolean gestureViewVisibilityEnabler;
    SettingsManager settings;

    public OverlayLayout(Context context, WindowManager parent, BubbleView bubble, boolean isVisible) {
        super(context);
        isCollapse = false;
        edgeViews = new ArrayList<>();
        gestureViewVisibilityEnabler = true;
        memory = InMemoryContainer.getInstance(context);
        settings = SettingsManager.getInstance(context);
        this.parent = parent;
        this.bubble = bubble;
        // FLAG_NOT_TOUCH_MODAL passes touches outside the window to the windows behind, and
        // FLAG_WATCH_OUTSIDE_TOUCH still reports them as ACTION_OUTSIDE. Without
        // FLAG_NOT_FOCUSABLE the window can take focus and get the key events handled in
        // dispatchKeyEvent.
        params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP|Gravity.LEFT;
        // Must exist before setVisible, because setVisibility reads gestureView's parent to decide
        // whether to build the panels.
        gestureView = new GestureView(context, false);
        // Runs before addView, so a visible layout has its children built before the window is
        // attached.
        setVisible(isVisible);
        this.parent.addView(this, params);
        // Assigned after setVisible; the field is read only in the usage-access button handler,
        // which runs later.
        this.context = context;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every key, not only Back, is consumed by returning true. On key-up all open panels start
        // hiding, and the bubble collapses only when none was open.
        if(event.getAction() == KeyEvent.ACTION_UP)
            if(!hideLayoutViews())
                collapse();
        return true;
    }

    public void collapse() {
        // Delegates to the bubble; this layout's own cleanup is in collapselayout.
        bubble.collapse();
    }

    public void setVisible(boolean isVisible){
        // Only VISIBLE or GONE is passed from here, and GONE is what tears the panels down in
        // setVisibility.
        if(isVisible)
            setVisibility(View.VISIBLE);
        else
            setVisibility(View.GONE);
    }


    private void startStackCheck(){
        Thread t = new Thread(new Runnable() {
            // topPkgBkp and the Handler are initialized when this Runnable is constructed, on the
            // thread calling startStackCheck, so the baseline package is taken then and posted
            // collapses run on that thread's looper.
            String topPkgBkp = CommonUtil.getTopPackage(OverlayLayout.this.getContext());
            Handler handler = new Handler();
            public void run() {
                // The loop ends only once this layout is GONE.
                while(OverlayLayout.this.getVisibility() != View.GONE){
                    // Interruption is caught and polling simply continues.
                    try{
                        String pkg = CommonUtil.getTopPackage(OverlayLayout.this.getContext());
                        // A null package is ignored. Once the package differs from the baseline, a
                        // collapse is posted on every poll until the layout turns GONE.
                        if(pkg != null && !pkg.equals(topPkgBkp)){
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    collapse();
                                }
                            });
                        }
                        Thread.sleep(500);
                    }catch(InterruptedException e){}

                }
            }
        });
        t.start();
    }

    /**
     * Replaces edgeViews with one EdgeView per configured edge app, numbered from 1. The spacing
     * passed is 3 in landscape and 4 otherwise. At most one first-run hint is shown per call, and
     * each hint is marked as seen so it never repeats.
     */
    protected void openEdge(float xaxis, float yaxis, float size, boolean isVertical){
        edgeViews = new ArrayList<>();
        // Slot index given to each EdgeView: 1 for the first app, then 2, 3 and so on in
        // getEdgeApps order.
        float pos = 1;
        int spacing = Constants.BUBBLE_PORTRAIT_SPACING_PERCENT;
        // Landscape means width strictly greater than height; a square layout uses portrait
        // spacing.
        if(getWidth() > getHeight())
            spacing = Constants.BUBBLE_LANDSCAPE_SPACING_PERCENT;
        List<AppBean> apps = memory.getEdgeApps();
        for(AppBean app: apps){
            EdgeView ev = new EdgeView(getContext(), this, app,pos++, xaxis, yaxis, size, spacing, isVertical);
            edgeViews.add(ev);
        }
        if(!settings.isDrawGestureHelp()){
            // The hint is anchored at the horizontal centre, a quarter of the height below the
            // layout's top, on the vertical axis with no margin.
            memory.showHelp(Constants.HELP_DRAW_GESTURE,
                    getWidth()/2, (int)(getY() + getHeight()/4), Constants.HELP_POS_VERTICAL, 0);
            settings.setDrawGestureHelp(true);
        }
        else if(!settings.isMostUsedHelp()){
            // The hint is anchored at xaxis, three sizes above yaxis, on the horizontal axis with
            // a margin of half the size.
            memory.showHelp(Constants.HELP_MOST_USED,
                    (int)xaxis, (int)(yaxis-3*size), Constants.HELP_POS_HORIZONTAL, (int)(size/2));
            settings.setMostUsedHelp(true);
        }
    }

    protected void hideEdge(){
        // Runs each EdgeView's exit animation without detaching it; showEdge runs the matching
        // enter animation. Both act on the list from the last openEdge.
        for(EdgeView e: edgeViews){
            e.hideAnim();
        }
    }

    protected void showEdge(){
        for(EdgeView e: edgeViews){
            e.enterAnim();
        }
    }

    protected void collapselayout() {
        // Raised for the duration so hideLayoutViews passes showEdge = false to
        // hideAppUsageRequestView; the gesture view and edge views then stay hidden while
        // collapsing.
        isCollapse = true;
        memory.hideHelp();
        if(gestureView.getVisibility() == View.VISIBLE)
            gestureView.fadeOut();
        hideLayoutViews();
        closeEdge();
        isCollapse = false;
    }

    private void closeEdge(){
        // Detaches each EdgeView from this layout at once, without its exit animation.
        for(EdgeView e: edgeViews){
            removeView(e);
        }
    }

    public boolean hideLayoutViews() {
        // Bitwise | evaluates all four calls so every open panel starts hiding, whereas || would
        // stop at the first visible one; the result is true if any was open.
        return hideConfigureView() | hideLoadingView()
                | hideAppDrawer() | hideAppUsageRequestView(!isCollapse);
    }

    protected void openUsageAccessView(){
        if(!usageAccessVisibility){
            usageAccessVisibility = true;
            try{
                // The previous instance is removed and a fresh inflation is added without layout
                // params. Any exception during the swap is ignored, and the animation runs on
                // whatever view the field then holds.
                removeView(usageAccessRequestView);
                usageAccessRequestView = inflate(getContext(), R.layout.request_app_usage_permission_view, null);
                addView(usageAccessRequestView);
            } catch(Exception e){}
            // Slides in from 200 px above over 300 ms; the view turns visible only when the
            // animation starts.
            Animation an_in = new TranslateAnimation(0,0,-200,0);
            an_in.setDuration(300);
            an_in.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    usageAccessRequestView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Listeners are wired when the slide-in ends, so the buttons and checkbox
                    // respond only after that, and the lookups hit the newly inflated instance.
                    dontShowAgain = (CheckBox) usageAccessRequestView.findViewById(R.id.req_app_usage_remember_me_ckeckbox);
                    usageAccessPosButton = (Button) usageAccessRequestView.findViewById(R.id.usagePosButton);
                    usageAccessNegButton = (Button) usageAccessRequestView.findViewById(R.id.usageNegButton);
                    usageAccessPosButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Collapses first, then opens the usage-access settings through the
                            // context stored by the constructor.
                            collapse();
                            ActionUtil.getInstance().openAppAccessSettings(context);
                        }
                    });
                    usageAccessNegButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // showEdge = true brings the gesture view and edge views back as the
                            // panel leaves.
                            hideAppUsageRequestView(true);
                        }
                    });
                    dontShowAgain.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            settings.setDontShowMeForUsageAccess(isChecked);
                        }
                    });
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            // Stops any animation still attached to the view before starting the new one; v must
            // not be null.
            cancelAnimation(usageAccessRequestView);
            usageAccessRequestView.startAnimation(an_in);
        }
    }

    protected void openConfigureView(){
        if(!configureVisiblity){
            configureVisiblity = true;
            try{
                // Same swap as openUsageAccessView; this slide starts 100 px above instead of 200.
                removeView(configureView);
                configureView = inflate(getContext(), R.layout.gesture_configure_view, null);
                addView(configureView);
            } catch(Exception e){}
            Animation an_in = new TranslateAnimation(0,0,-100,0);
            an_in.setDuration(300);
            an_in.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    configureView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            cancelAnimation(configureView);
            configureView.startAnimation(an_in);
        }
    }

    private void cancelAnimation(View v){
        if(v.getAnimation() != null)
            v.getAnimation().cancel();
    }

    protected void openLoadingView(String created){
        if(!loadingVisiblity){
            loadingVisiblity = true;
            // If the foreground package is still the one recorded when the overlay became visible,
            // the bubble collapses instead of showing this panel. The flag is set on both branches
            // and stays true until hideLoadingView clears it.
            if(topPkgOnOpen != null && topPkgOnOpen.equals(CommonUtil.getTopPackage(getContext())))
                collapse();
            else{
                ((TextView)loadingView.findViewById(R.id.loadingText)).setText(created);
                // Slides in from 200 px above in 100 ms.
                Animation an_in = new TranslateAnimation(0,0,-200,0);
                an_in.setDuration(100);
                an_in.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        loadingView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                cancelAnimation(loadingView);
                loadingView.startAnimation(an_in);
            }
        }
    }

    protected void openAppDrawer(List<AppBean> appList){
        if(!appDrawerVisiblity){
            appDrawerVisiblity = true;
            // Edge views animate out while the drawer is shown, and hideAppDrawer brings them
            // back.
            hideEdge();
            appDrawerLayout.computeView(appList);
            Animation an_in = new TranslateAnimation(0,0,-200,0);
            an_in.setDuration(300);
            an_in.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    appDrawerLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Shows at most one first-run hint per opening: the tap-icon hint until it has
                    // been shown, then the tap-pin hint once. Each flag is saved before its hint
                    // appears.
                    if(!settings.isTapIconHelp()){
                        settings.setTapIconHelp(true);
                        // The tap-icon hint anchors at the list's x plus half the drawer width, 35
                        // dp below the list's top.
                        float size = CommonUtil.convertDpToPixel(35, getContext());
                        memory.showHelp(Constants.HELP_TAP_ICON,
                                (int)(appDrawerLayout.listview.getX() + appDrawerLayout.getWidth()/2),
                                (int)(appDrawerLayout.listview.getY() + size), Constants.HELP_POS_VERTICAL, 0);
                    } else if(!settings.isTapPinHelp()){
                        settings.setTapPinHelp(true);
                        memory.showHelp(Constants.HELP_TAP_PIN,
                                (int)appDrawerLayout.pinView.getX(), (int)appDrawerLayout.pinView.getY(), Constants.HELP_POS_HORIZONTAL, 0);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            cancelAnimation(appDrawerLayout);
            appDrawerLayout.startAnimation(an_in);
        }
    }

    protected boolean hideAppDrawer(){
        if(appDrawerVisiblity){
            appDrawerVisiblity = false;
            // Help hides and edge views return immediately, before the drawer finishes sliding
            // out.
            memory.hideHelp();
            showEdge();
            AppDrawerLayout.animate = false;
            // Each hide method slides its panel 500 px up in 100 ms and makes it GONE only when
            // the slide ends.
            Animation an_out = new TranslateAnimation(0,0,0,-500);
            an_out.setDuration(100);
            an_out.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}
                @Override
                public void onAnimationEnd(Animation animation) {
                    appDrawerLayout.setVisibility(View.GONE);
                    // Reopens ConfiguredGesturesActivity only when it is flagged active and the
                    // adapter's gestureSetFLag is set. NEW_TASK lets the start succeed from a
                    // non-activity context, and CLEAR_TOP closes activities above an existing
                    // instance.
                    if(ConfiguredGesturesActivity.isConfiguredGesturesActivityActive && AppSelectListAdapter.gestureSetFLag){
                        Intent configGesture = new Intent(OverlayLayout.this.getContext(), ConfiguredGesturesActivity.class);
                        configGesture.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        configGesture.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        configGesture.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        OverlayLayout.this.getContext().startActivity(configGesture);
                    }
                }
                @Override
                public void onAnimationRepeat(Animation animation) {}
            });
            cancelAnimation(appDrawerLayout);
            appDrawerLayout.startAnimation(an_out);
            return true;
        }
        return false;
    }


    protected boolean hideLoadingView(){
        if(loadingVisiblity){
            loadingVisiblity = false;
            Animation an_out = new TranslateAnimation(0,0,0,-500);
            an_out.setDuration(100);
            an_out.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}
                @Override
                public void onAnimationEnd(Animation animation) {
                    loadingView.setVisibility(View.GONE);
                }
                @Override
                public void onAnimationRepeat(Animation animation) {}
            });
            cancelAnimation(loadingView);
            loadingView.startAnimation(an_out);
            return true;
        }
        return false;
    }

    protected boolean hideConfigureView(){
        if(configureVisiblity){
            configureVisiblity = false;
            Animation an_out = new TranslateAnimation(0,0,0,-500);
            an_out.setDuration(100);
            // Captured in a final local so the end callback hides the instance that was animated,
            // even if openConfigureView replaces configureView before the slide ends.
            final View view = configureView;
            an_out.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}
                @Override
                public void onAnimationEnd(Animation animation) {
                    view.setVisibility(View.GONE);
                }
                @Override
                public void onAnimationRepeat(Animation animation) {}
            });
            cancelAnimation(configureView);
            configureView.startAnimation(an_out);
            return true;
        }
        return false;
    }


    protected boolean hideAppUsageRequestView(final boolean showEdge){
        if(usageAccessVisibility){
            usageAccessVisibility = false;
            Animation an_out = new TranslateAnimation(0,0,0,-500);
            an_out.setDuration(100);
            // Captured for the same reason as in hideConfigureView, since openUsageAccessView also
            // re-inflates its view.
            final View view = usageAccessRequestView;
            an_out.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // The gesture view and edge views are restored as soon as the slide-out
                    // starts, not when it ends.
                    if(showEdge) {
                        gestureView.setVisibility(View.VISIBLE);
                        showEdge();
                    }
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    view.setVisibility(View.GONE);
                }
                @Override
                public void onAnimationRepeat(Animation animation) {}
            });
            cancelAnimation(usageAccessRequestView);
            usageAccessRequestView.startAnimation(an_out);
            return true;
        }
        return false;
    }

    /**
     * GONE detaches all child panels, which also ends the stack-check thread's loop. Any other
     * value, while the panels are detached, rebuilds every panel hidden, restarts polling and
     * records the current top package.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if(visibility == View.GONE) {
            removeView(gestureView);
            removeView(configureView);
            removeView(loadingView);
            removeView(appDrawerLayout);
            removeView(usageAccessRequestView);
        }
        else if(gestureView.getParent() == null) {
            topPkgOnOpen = CommonUtil.getTopPackage(getContext());
            startStackCheck();
            // Added first, so it sits beneath the panels added later in FrameLayout's drawing
            // order.
            addView(gestureView);
            // Panels span the full width, wrap their height and start GONE until an open method
            // slides them in.
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            loadingView = inflate(getContext(), R.layout.loading_view, null);
            configureView = inflate(getContext(), R.layout.gesture_configure_view, null);
            appDrawerLayout = new AppDrawerLayout(getContext(), this);
            usageAccessRequestView = createUsageAccessRequestView();
            configureView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            appDrawerLayout.setVisibility(View.GONE);
            usageAccessRequestView.setVisibility(View.GONE);
            gestureView.setVisibility(View.GONE);
            addView(configureView, params);
            addView(loadingView, params);
            addView(appDrawerLayout, params);
            addView(usageAccessRequestView, params);
            if(gestureViewVisibilityEnabler)
                gestureView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each call returns a new, unattached inflation; only the one created in setVisibility gets
     * added to this layout there.
     */
    public View createUsageAccessRequestView(){
        return inflate(getContext(), R.layout.request_app_usage_permission_view, null);
    }

    public View getConfigureView(){
        return configureView;
    }

    public View getUsageAccessRequestView(){
        return usageAccessRequestView;
    }

    protected View getGestureView(){
        return gestureView;
    }

}
