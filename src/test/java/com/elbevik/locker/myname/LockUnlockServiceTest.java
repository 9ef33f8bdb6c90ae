/*
 * Robolectric tests pinning how LockUnlockService, the boot and screen broadcasts, the phone's
 * call state and the launcher checkbox interact. Each test drives the app through broadcasts or
 * controllers and then pops the shadow application's queues of started or stopped services and
 * activities, so an assert sees only what happened since the previous pop. setUp resets the static
 * running flag, which would otherwise leak between tests.
 */
package com.elbevik.locker.myname;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

@RunWith( RobolectricTestRunner.class )
public class LockUnlockServiceTest
{
	Application app = RuntimeEnvironment.getApplication();
	ShadowApplication shadowApp = shadowOf( app );

	@Before
	public void setUp()
	{
		// the app's statics outlive each test's application
		LockUnlockService.isRunning = false;
		// from target 24 on, preferences opened world-readable throw
		app.getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.N;
	}

	void broadcast( String action )
	{
		app.sendBroadcast( new Intent( action ) );
		// Idling the main looper runs the registered receivers before the caller asserts.
		shadowOf( Looper.getMainLooper() ).idle();
	}

	void assertServiceStarted()
	{
		// Pops one entry, so two calls in a row need two starts.
		assertEquals( LockUnlockService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName() );
	}

	@Test
	public void bootStartsTheServiceOnlyWhenTheLockIsStoredEnabled()
	{
		broadcast( Intent.ACTION_BOOT_COMPLETED );
		assertNull( shadowApp.getNextStartedService() );

		// Same file and key the launcher writes, so this mimics a checked box.
		app.getSharedPreferences( "candy.locker.myname", Context.MODE_PRIVATE ).edit().putBoolean( "lock_enable", true ).commit();
		broadcast( Intent.ACTION_BOOT_COMPLETED );
		assertServiceStarted();
	}

	@Test
	public void screenOffStartsOneLockScreenUntilTheServiceIsDestroyed()
	{
		// Started twice so the single lock screen below shows that repeated starts don't multiply
		// it.
		ServiceController<LockUnlockService> service = Robolectric.buildService( LockUnlockService.class ).create().startCommand( 0, 1 ).startCommand( 0, 2 );
		broadcast( Intent.ACTION_SCREEN_ON );
		assertNull( shadowApp.getNextStartedActivity() );

		broadcast( Intent.ACTION_SCREEN_OFF );
		Intent lock = shadowApp.getNextStartedActivity();
		assertEquals( SwipetoUnlock.class.getName(), lock.getComponent().getClassName() );
		// The lock screen is launched from a service, outside any activity's task, hence the
		// new-task flag.
		assertTrue( ( lock.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK ) != 0 );
		assertNull( shadowApp.getNextStartedActivity() );

		service.destroy();
		assertFalse( LockUnlockService.isRunning );
		// After destroy the flag is cleared and screen-off launches nothing.
		broadcast( Intent.ACTION_SCREEN_OFF );
		assertNull( shadowApp.getNextStartedActivity() );
	}

	@Test
	public void aCallStopsTheServiceAndItsEndStartsItAgain()
	{
		LockUnlockService service = Robolectric.buildService( LockUnlockService.class ).create().get();
		assertFalse( shadowOf( service ).isStoppedBySelf() );
		// Empties the queue so the later assert can only see a start caused by the call ending.
		shadowApp.clearStartedServices();
		TelephonyManager tm = app.getSystemService( TelephonyManager.class );

		shadowOf( tm ).setCallState( TelephonyManager.CALL_STATE_OFFHOOK );
		// Going off-hook makes the service stop itself; returning to idle starts it again through
		// the app.
		assertTrue( shadowOf( service ).isStoppedBySelf() );
		shadowOf( tm ).setCallState( TelephonyManager.CALL_STATE_IDLE );
		assertServiceStarted();
	}

	@Test
	public void theLauncherTurnsTheLockOnAndOff() throws Exception
	{
		Intent launch = app.getPackageManager().getLaunchIntentForPackage( app.getPackageName() );
		// Builds whatever activity the manifest marks as launcher, not a class named here.
		Activity launcher = Robolectric.buildActivity( Class.forName( launch.getComponent().getClassName() ).asSubclass( Activity.class ), launch ).setup().get();
		CheckBox lockEnable = launcher.findViewById( R.id.lock_enable );
		// No stored flag yet, so the box starts unchecked.
		assertFalse( lockEnable.isChecked() );

		lockEnable.performClick();
		assertServiceStarted();
		broadcast( Intent.ACTION_BOOT_COMPLETED );
		// The flag was saved, so boot starts the service too.
		assertServiceStarted();

		lockEnable.performClick();
		assertEquals( LockUnlockService.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName() );
		broadcast( Intent.ACTION_BOOT_COMPLETED );
		// Unchecking saved false, so boot starts nothing.
		assertNull( shadowApp.getNextStartedService() );

		// with the lock off, a call's end stops the service instead of starting it again
		LockUnlockService service = Robolectric.buildService( LockUnlockService.class ).create().get();
		shadowOf( app.getSystemService( TelephonyManager.class ) ).setCallState( TelephonyManager.CALL_STATE_IDLE );
		assertTrue( shadowOf( service ).isStoppedBySelf() );
		assertNull( shadowApp.getNextStartedService() );

		// while a service runs, checking starts no second one
		lockEnable.performClick();
		assertNull( shadowApp.getNextStartedService() );
	}
}
