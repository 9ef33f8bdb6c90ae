/*
 * Starts the lock service after a broadcast, such as device boot, but only when the lock_enable
 * preference is stored as true; a missing preference counts as disabled.
 */
package com.elbevik.locker.myname;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class BootReceiver extends BroadcastReceiver
{
	public BootReceiver()
	{
		super();
	}
	
	@Override
	public void onReceive( Context c, Intent i ) 
	{
		SharedPreferences sps = c.getSharedPreferences( "candy.locker.myname", Context.MODE_PRIVATE );
		
		if( sps.getBoolean( "lock_enable", false ) )
		{
			Intent intent = new Intent( c, LockUnlockService.class );
			c.startService( intent );
		}
	}
}
