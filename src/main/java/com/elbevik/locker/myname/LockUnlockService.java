/*
 * Keeps a lock screen armed in the background. Each start registers a receiver that opens the
 * SwipetoUnlock activity when the screen turns off. A phone-state listener stops the service when
 * a call goes off hook and starts it again when the line goes idle. The enable flag is read only
 * in onCreate, so a changed preference takes effect for a new instance.
 */
package com.elbevik.locker.myname;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

public class LockUnlockService extends Service 
{
	/**
	 * Static, so it tells whether any instance is between onCreate and onDestroy.
	 */
	static boolean isRunning = false;
	BroadcastReceiver broadcastReceiver;
	public int callState = TelephonyManager.CALL_STATE_IDLE;
	boolean enabled = false;
	static PhoneStateListener telListener;
	
	public IBinder onBind( Intent intent )
	{
		return null;
	}
	
	public void onCreate()
	{
		super.onCreate();
		isRunning = true;
		
	    SharedPreferences sp = getSharedPreferences( "candy.locker.myname", MODE_PRIVATE );		    
		// A missing key counts as enabled here, while the boot check treats it as disabled.
		enabled = sp.getBoolean( "lock_enable", true );

		// after enabled is read: the listener may be told the current call state at once
		TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		// The listener outlives its service, to start it again when a call ends; the next service's
		// listener replaces it, so they don't pile up.
		if( telListener != null )
		{
			tm.listen( telListener, PhoneStateListener.LISTEN_NONE );
		}
		telListener = new MyTelListener();
		tm.listen( telListener, PhoneStateListener.LISTEN_CALL_STATE );
	}

	public void onDestroy()
	{
		stopForeground(true);
		isRunning = false;
		if( broadcastReceiver != null )
		{
			this.unregisterReceiver( broadcastReceiver );
		}
		Log.d( "iLock", "Service Stop" );
		super.onDestroy();
	}
	
	public void onLowMemory()
	{
		super.onLowMemory();
	}
	
	public int onStartCommand( Intent intent, int flags, int startId )
	{
		super.onStartCommand( intent, flags, startId );
		
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction(Intent.ACTION_SCREEN_OFF);
		intentfilter.addAction(Intent.ACTION_SCREEN_ON);
		// the service may be started repeatedly; drop the receiver of the previous start
		if( broadcastReceiver != null )
		{
			unregisterReceiver( broadcastReceiver );
		}
		broadcastReceiver = new BroadcastReceiver()
		{
			public void onReceive( Context context, Intent i ) 
			{
				String action = i.getAction();
				// Screen-on does nothing; the filter admits only the two screen actions, so the
				// else branch runs on screen off.
				if( Intent.ACTION_SCREEN_ON.equals( action ) && !Intent.ACTION_SCREEN_OFF.equals( action ) )
				{
				}
				else
				{
					Intent intent = new Intent( context, SwipetoUnlock.class );
					// NEW_TASK is required to start an activity from a non-activity context such
					// as this service; CLEAR_TOP closes activities above an existing SwipetoUnlock
					// in its task instead of stacking another.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(intent);		
				}
			}
		};
		registerReceiver( broadcastReceiver, intentfilter );
		
		return Service.START_STICKY;
	}

	class MyTelListener extends PhoneStateListener 
	{	  
		@Override
		public void onCallStateChanged(int state, String incomingNumber) 
		{
			super.onCallStateChanged(state, incomingNumber);
		
			callState = state;
			// Idle with the lock enabled calls startService, which runs onStartCommand on a live
			// service or creates a new one, re-arming the screen-off receiver; idle with it
			// disabled stops the service.
			if (callState == TelephonyManager.CALL_STATE_IDLE) 
			{   
				Log.d( "iLock", "Call State Inactive" );
				Log.d( "iLock", "Enable: "+String.valueOf(enabled) );
				
				if( enabled )
				{
					
					Intent intent = new Intent( LockUnlockService.this, LockUnlockService.class );
					startService( intent );
				}
				
				else
				{	
					stopSelf();
				}
			} 
			// Off hook stops the service, and onDestroy unregisters the screen receiver, so no
			// lock screen opens during a call.
			if (callState == TelephonyManager.CALL_STATE_OFFHOOK) 
			{
				Log.d( "iLock", "Call State Active" );
				stopSelf();
			}
		}
	}
}
