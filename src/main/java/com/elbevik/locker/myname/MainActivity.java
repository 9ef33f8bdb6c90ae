/*
 * Restores a checkbox from the stored lock_enable flag, then on every change saves the flag and
 * starts or stops LockUnlockService to match.
 */
package com.elbevik.locker.myname;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

/**
 * The launcher: one checkbox turns the lock on or off.
 */
public class MainActivity extends Activity implements CompoundButton.OnCheckedChangeListener
{
	SharedPreferences sps;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.main );
		sps = getSharedPreferences( "candy.locker.myname", Context.MODE_PRIVATE );
		CheckBox lockEnable = findViewById( R.id.lock_enable );
		lockEnable.setChecked( sps.getBoolean( "lock_enable", false ) );
		// Set after setChecked, so restoring the stored value doesn't itself save or start
		// anything.
		lockEnable.setOnCheckedChangeListener( this );
	}

	@Override
	public void onCheckedChanged( CompoundButton button, boolean checked )
	{
		sps.edit().putBoolean( "lock_enable", checked ).commit();
		Intent intent = new Intent( this, LockUnlockService.class );
		if( !checked )
		{
			stopService( intent );
		}
		else if( !LockUnlockService.isRunning )
		{
			// Starts only while isRunning is false, so checking again starts no second service.
			startService( intent );
		}
	}
}
