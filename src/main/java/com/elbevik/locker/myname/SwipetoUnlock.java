/*
 * Lock-screen activity: ties the surface view's drawing to resume and pause, and finishes once a
 * horizontal swipe is long enough.
 */
package com.elbevik.locker.myname;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;

public class SwipetoUnlock extends Activity
{
	MyMySurfaceView mySurfaceView;
	float downX;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.swipeto_unlock );
		mySurfaceView = findViewById( R.id.surface );
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		mySurfaceView.onResumeMySurfaceView();
	}

	@Override
	protected void onPause()
	{
		mySurfaceView.onPauseMySurfaceView();
		super.onPause();
	}

	/**
	 * A swipe over half the screen's width unlocks; a tap does not.
	 */
	@Override
	public boolean onTouchEvent( MotionEvent event )
	{
		if( event.getAction() == MotionEvent.ACTION_DOWN )
		{
			// Remembers where the touch began; only the matching up event is measured against it.
			downX = event.getX();
		}
		else if( event.getAction() == MotionEvent.ACTION_UP
				&& Math.abs( event.getX() - downX ) > getResources().getDisplayMetrics().widthPixels / 2 )
		{
			// Distance is absolute, so left and right swipes both count; e.g. a screen 320 px wide
			// needs a move over 160 px.
			finish();
		}
		return true;
	}
}
