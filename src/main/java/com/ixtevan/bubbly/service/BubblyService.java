/*
 * Runs the floating bubble overlay as a foreground service. Other components bind through
 * LocalBinder and call its public methods to start, stop, show, expand or collapse the bubble. A
 * non-null bubbleView means the overlay is up; stopForegroundService clears it. A Timer started in
 * onCreate runs on its own thread: it saves the in-memory data about hourly and refreshes app
 * usage every fifth tick. It then posts a check to the main-thread Handler h, which hides the
 * bubble while a listed app is in the foreground.
 */
package com.ixtevan.bubbly.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;

import com.ixtevan.bubbly.util.ActionUtil;
import com.ixtevan.bubbly.util.CommonUtil;
import com.ixtevan.bubbly.util.Constants;
import com.ixtevan.bubbly.util.InMemoryContainer;
import com.ixtevan.bubbly.util.NotificationUtil;
import com.ixtevan.bubbly.util.SettingsManager;
import com.ixtevan.bubbly.views.BubbleView;

import java.util.Timer;
import java.util.TimerTask;

public class BubblyService extends Service {
	private WindowManager windowManager;
	private BubbleView bubbleView;
	private Timer timer;
	private TimerTask asyncTask;
	private InMemoryContainer memory;
	private NotificationUtil nUtil;
	private SettingsManager settings;
	private int launchCount = 0;
	private final LocalBinder mBinder = new LocalBinder();
	//Binder handed to clients that bind to this service.
	public class LocalBinder extends Binder {
		public BubblyService getService() {
			return BubblyService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		memory =  InMemoryContainer.getInstance(this);
		nUtil = NotificationUtil.getInstance(this);
		settings = SettingsManager.getInstance(this);
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		startTimer(true);// Start scheduler here
	}

	/**
	 * Created on the thread that constructs the service, the main thread, so runnables posted from
	 * the timer thread can touch views.
	 */
	Handler h = new Handler();

	/**
	 * Each removal has its own try, so a view that was never added does not stop the others from
	 * being removed.
	 */
	private void removeViews(){
		memory.hideHelp();
		if(bubbleView!=null){
			try{
				windowManager.removeView(bubbleView.trashView);
			}catch(Exception e){}
			try{
				windowManager.removeView(bubbleView.overlayView);
			}catch(Exception e){}
			try{
				windowManager.removeView(bubbleView);		
			}catch(Exception e){}
		}
	}

	@SuppressWarnings("deprecation")
	public void startForegroundService(){
		// Repeated start requests are no-ops while the bubble exists. The display size is measured
		// and stored before the view is built.
		if(bubbleView==null) {
			initDisplayParams();
			bubbleView=new BubbleView(this,windowManager);
			startForeground(Constants.NOTIFICATION_ID, nUtil.getNotification(bubbleView.getVisible()));
			settings.setServiceActive(true);
		}
	}

	public void stopForegroundService(){
		memory.savetoDb();
		stopForeground(true);
		removeViews();
		// Nulling the view lets a later start rebuild it and makes the timer's visibility check
		// skip.
		bubbleView = null;
		CommonUtil.closeStatusBar(this);
		settings.setServiceActive(false);		
	}

	public void toggleBubbleVisiblity() {
		if(bubbleView != null){
			bubbleView.setVisible(!bubbleView.getVisible());
			// Hiding also collapses the view. The NHidden flag mirrors visibility so that the
			// timer check, which requires it false, stops forcing the bubble visible.
			if(!bubbleView.getVisible()){
				bubbleView.collapse();
			}
			this.memory.setNHidden(!bubbleView.getVisible());
			this.memory.hideHelp();
			CommonUtil.closeStatusBar(this);
		}
	}
	public void expandGestureView() {
		if(bubbleView!=null){
			bubbleView.expand();
		}
	}

	public void setBubbleProps() {
		if(bubbleView!=null){
			bubbleView.computeBubbleRadius();
		}
	}

	public void collapseGestureView() {
		if(bubbleView!=null){
			bubbleView.collapse();
		}
	}
	public void toggleGestureView() {
		if(bubbleView!=null){
			bubbleView.toggle();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		launchCount++;
		// The first start only counts. Each later start while the bubble exists resets its
		// position and clamps the count back to 1, so starts 2, 3, 4 each reset.
		if(launchCount > 1 && bubbleView!=null){
			bubbleView.resetBubblePos();
			launchCount = 1;
		}
		return START_STICKY; // keep running if possible
	}

	private void startTimer(boolean forceReschedule){
		// onCreate passes true, so a fresh Timer and a fresh TimerTask are always made there; a
		// java.util TimerTask cannot be scheduled twice.
		if(timer==null || forceReschedule){
			timer=new Timer();
			createTimerTask(true);
			// First run after DELAY_5S_MS, then repeating every UPDATE_FREQ_4S_MS on the timer
			// thread.
			timer.schedule(asyncTask,Constants.DELAY_5S_MS,Constants.UPDATE_FREQ_4S_MS);
		}
	}

	private void stopTimer(){
		if(asyncTask!=null){
			asyncTask.cancel();
			timer.cancel();
			timer=null;		
		}
	}

	private void createTimerTask(boolean forceCreate){
		if(asyncTask==null || forceCreate){
			asyncTask=new TimerTask(){
				private int timerCounter = 5;
				private String foreGroundAppInPreviousCheck = null;
				private ActionUtil action = ActionUtil.getInstance();
				private long pastTime;
				public void run(){
					// pastTime starts at 0, so the first tick saves at once; later saves wait a
					// full BKP_INTERVAL_1HR_MS.
					if(pastTime + Constants.BKP_INTERVAL_1HR_MS < System.currentTimeMillis()){
						pastTime = System.currentTimeMillis();
						memory.savetoDb();
						System.gc();
					}
					// Starting at 5 makes tick 1 update usage; ticks 2 to 5 raise the counter back
					// to 5, so tick 6 updates again, giving every fifth tick.
					if(timerCounter>=5){
						timerCounter = 0;
						memory.updateAppUsage();
					}				
					timerCounter++;
					checkAndHideBubble();
				}

				private void checkAndHideBubble() {
					// Checked on the timer thread, while the view change itself is posted to the
					// main thread.
					if(action.isAppAccessGranted()&&bubbleView!=null&&!memory.isNHidden()){
						h.post(new Runnable() {
							@Override
							public void run() {
								// The bubble may have been stopped since this was posted.
								if(bubbleView==null)
									return;
								String foreGroundApp = CommonUtil.getTopPackage(BubblyService.this);
								// A failed lookup falls back to the last known app, so visibility
								// does not flip on a transient null.
								if(foreGroundApp==null){
									foreGroundApp = foreGroundAppInPreviousCheck;
								}else{
									foreGroundAppInPreviousCheck = foreGroundApp;
								}
								if(memory.getMasterSettings().getHiddenAppsPackageList().contains(foreGroundApp)){
									bubbleView.setVisibility(View.GONE);
								}else if(!memory.getMasterSettings().isHideOnFullScreenEnabled()||!memory.isFullScreen()){
									bubbleView.setVisibility(View.VISIBLE);
								}
							}
						});
					}
				}
			};
		}
	}

	/**
	 * Adds a throwaway full-screen ImageView only to read the visible display frame, then removes
	 * it. The smaller side is stored as X and the larger as Y, so a 1920x1080 frame gives X=1080
	 * and Y=1920 in either rotation.
	 */
	private void initDisplayParams(){
		SettingsManager settings = SettingsManager.getInstance(this);
		View view = new ImageView(this);
		windowManager.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 
				LayoutParams.TYPE_SYSTEM_ALERT, 
				LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL|
				LayoutParams.FLAG_LAYOUT_IN_SCREEN|LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, PixelFormat.TRANSLUCENT));
		Rect r = new Rect();
		view.getWindowVisibleDisplayFrame(r);
		settings.setDisplayX(r.width());
		settings.setDisplayY(r.height());
		if(r.width()>r.height()){
			settings.setDisplayX(r.height());
			settings.setDisplayY(r.width());
		}
		windowManager.removeViewImmediate(view);
	}

	@Override
	public void onDestroy() {	
		// Cleanup is wrapped so that super.onDestroy still runs if any step throws.
		try{
			memory.savetoDb();
			stopTimer();
			removeViews();
			stopForeground(true);
		}catch(Exception e){}
		super.onDestroy();
	}
}
