package com.ixtevan.bubbly.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Short-lived service that binds to BubblyService, runs one action given by the "actionType"
 * extra, then stops itself.
 */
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
			// The first action runs only once binding is done, so mService is never read before it
			// is set.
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
		// A null intent, as after a restart, throws here.
		actionType = intent.getIntExtra("actionType", -1);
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
		unbindService(mConnection);
	}
	
	private void performAction(){
		if(actionType==1){
			mService.toggleBubbleVisiblity();
		}else if(actionType==2){
			mService.expandGestureView();
		}else if(actionType==3){
			mService.collapseGestureView();
		}else if(actionType==4){
			mService.stopForegroundService();
		}else if(actionType==8){
			mService.toggleGestureView();
		}else if(actionType==6){
			mService.setBubbleProps();
		}else if(actionType==5){
			mService.startForegroundService();
		}else if(actionType==7){
			mService.stopSelf();
		}
		// Stops after every action; onDestroy then unbinds.
		stopSelf();
	}
}
