/*
 * Short-lived relay that turns a start intent's int actionType into a call on BubblyService. On
 * the first start it binds with BIND_AUTO_CREATE and acts once the connection arrives; later
 * starts act at once if it is still bound. After each action it stops itself, and onDestroy
 * unbinds. actionType is overwritten by every start, so only the latest value is performed when
 * the connection completes.
 */
package com.ixtevan.bubbly.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.ixtevan.bubbly.util.Constants;

public class ProxyService extends Service{
	BubblyService mService;
	boolean mBound;
	int actionType;

	/** Defines callbacks for service binding, passed to bindService() */
	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className,
				IBinder service) {
			// Bound to BubblyService, cast the IBinder and get the service instance
			BubblyService.LocalBinder binder = (BubblyService.LocalBinder) service;
			mService = binder.getService();
			mBound = true;
			// Binding is asynchronous, so the action requested by the first start runs here rather
			// than in onStartCommand.
			performAction();
		}
		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			mBound = false;
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		actionType = intent.getIntExtra("actionType", -1);
		// Reuses the existing binding when one is live, avoiding a second bind.
		if(!mBound){
			bindService(new Intent(this,BubblyService.class), mConnection, Context.BIND_AUTO_CREATE);
		}else{
			performAction();
		}
		return START_NOT_STICKY;
	}
	
	@Override
	public void onCreate() {

	}
	@Override
	public void onDestroy() {
		// Releases the binding taken in onStartCommand, which is held until this service stops.
		unbindService(mConnection);
	}
	
	private void performAction(){
		if(actionType==Constants.ACTION_TOGGLE_BUBBLE){
			mService.toggleBubbleVisiblity();
		}else if(actionType==Constants.ACTION_EXPAND_GESTURE){
			mService.expandGestureView();
		}else if(actionType==Constants.ACTION_COLLAPSE_GESTURE){
			mService.collapseGestureView();
		}else if(actionType==Constants.ACTION_STOP_FOREGROUND){
			mService.stopForegroundService();
		}else if(actionType==Constants.ACTION_TOGGLE_GESTURE){
			mService.toggleGestureView();
		}else if(actionType==Constants.ACTION_BUBBLE_PROPS){
			mService.setBubbleProps();
		}else if(actionType==Constants.ACTION_START_FOREGROUND){
			mService.startForegroundService();
		}else if(actionType==Constants.ACTION_STOP_ALL){
			// Stops BubblyService itself rather than only its foreground state.
			mService.stopSelf();
		}
		// Runs after every action, including unmatched ones, so this service never outlives a
		// single request.
		stopSelf();
	}
}
