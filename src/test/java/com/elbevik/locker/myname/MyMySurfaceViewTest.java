/*
 * Robolectric tests, with native graphics, of the lock screen's drawing and of MyMySurfaceView's
 * decoding helpers. A proxy SurfaceHolder hands the view's own draw loop a canvas over the 320 x
 * 470 frame and pauses the loop after one post, so each resume draws one frame that renderUntil
 * checks pixel by pixel. Expected backgrounds come from the raw k0 to k12 images.
 */
package com.elbevik.locker.myname;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith( RobolectricTestRunner.class )
@GraphicsMode( GraphicsMode.Mode.NATIVE )
public class MyMySurfaceViewTest
{
	/**
	 * Colour the view gives when no saved photo exists, as getBitmap's fallback shows.
	 */
	static final int NOPHOTO = 0xFFBDBDBD;
	Resources res = RuntimeEnvironment.getApplication().getResources();
	Bitmap frame = Bitmap.createBitmap( 320, 470, Bitmap.Config.ARGB_8888 );

	/** Robolectric's surface gives no canvas: this one lets the view's loop draw one frame into frame. */
	void drawInto( MyMySurfaceView view )
	{
		view.surfaceHolder = (SurfaceHolder)Proxy.newProxyInstance( getClass().getClassLoader(), new Class<?>[]{ SurfaceHolder.class }, ( proxy, method, args ) ->
		{
			if( method.getName().equals( "unlockCanvasAndPost" ) )
			{
				// Pausing on post ends the loop after exactly one frame, letting the caller join
				// the thread.
				view.onPauseMySurfaceView();
			}
			return method.getName().equals( "lockCanvas" ) ? new Canvas( frame ) : null;
		} );
	}

	/** Renders frames through the view's own loop until pixel x, y shows colour, for at most five seconds. */
	void renderUntil( MyMySurfaceView view, int x, int y, int colour ) throws InterruptedException
	{
		// Up to 50 tries of 100 ms each, since background loading runs on other threads.
		for( int i = 0; i < 50 && frame.getPixel( x, y ) != colour; i++ )
		{
			Thread.sleep( 100 );
			view.onResumeMySurfaceView();
			view.thread.join();
		}
		assertEquals( colour, frame.getPixel( x, y ) );
	}

	int background( int i )
	{
		// Top-left colour of the raw image k plus i, the value background i should show at the
		// frame's corner.
		return BitmapFactory.decodeStream( res.openRawResource( res.getIdentifier( "k" + i, "raw", "com.elbevik.locker.myname" ) ) ).getPixel( 0, 0 );
	}

	static void swipe( SwipetoUnlock activity, float fromX, float toX )
	{
		activity.dispatchTouchEvent( MotionEvent.obtain( 0, 0, MotionEvent.ACTION_DOWN, fromX, 200, 0 ) );
		activity.dispatchTouchEvent( MotionEvent.obtain( 0, 100, MotionEvent.ACTION_UP, toX, 200, 0 ) );
	}

	@Test
	public void theLockScreenShowsBackgroundAndPhotoAndASwipeUnlocks() throws Exception
	{
		ActivityController<SwipetoUnlock> controller = Robolectric.buildActivity( SwipetoUnlock.class ).create();
		SwipetoUnlock activity = controller.get();
		MyMySurfaceView view = activity.findViewById( R.id.surface );
		// The holder is swapped after create but before resume, so the first loop already draws
		// into frame.
		drawInto( view );
		controller.start().resume();
		view.thread.join();
		renderUntil( view, 160, 235, NOPHOTO );
		renderUntil( view, 0, 0, background( 0 ) );
		// Both corners show the background while the centre, 160 x 235, shows the no-photo colour.
		assertEquals( background( 0 ), frame.getPixel( 319, 469 ) );
		assertEquals( NOPHOTO, frame.getPixel( 160, 235 ) );

		// 10 px is under half the screen width and keeps the activity; 280 px finishes it.
		swipe( activity, 150, 160 );
		assertFalse( activity.isFinishing() );
		swipe( activity, 20, 300 );
		assertTrue( activity.isFinishing() );
	}

	@Test
	public void updateBGShowsEachOfTheThirteenBackgroundsAndIgnoresOtherIndexes() throws Exception
	{
		MyMySurfaceView view = new MyMySurfaceView( RuntimeEnvironment.getApplication() );
		drawInto( view );
		renderUntil( view, 0, 0, background( 0 ) );
		view.UpdateBG( 13 );
		// Both indexes are outside 0 to 12 and must leave k0 in place.
		view.UpdateBG( -1 );
		Thread.sleep( 300 );
		// Blanking the frame forces the next render to prove k0 is still current rather than left
		// over.
		frame.eraseColor( 0 );
		renderUntil( view, 0, 0, background( 0 ) );

		// k0 is shown; a second UpdateBG( 0 ) could finish after the next index's thread
		Set<Integer> shown = new HashSet<>();
		shown.add( frame.getPixel( 0, 0 ) );
		for( int i = 1; i <= 12; i++ )
		{
			view.UpdateBG( i );
			renderUntil( view, 0, 0, background( i ) );
			shown.add( frame.getPixel( 0, 0 ) );
		}
		// Thirteen distinct corner colours show each index drew its own background.
		assertEquals( 13, shown.size() );
	}

	@Test
	public void getBitmapDecodesTheSavedPhotoSampledElseNophoto() throws Exception
	{
		MyMySurfaceView view = new MyMySurfaceView( RuntimeEnvironment.getApplication() );
		assertEquals( NOPHOTO, view.getBitmap( 320, 470 ).getPixel( 0, 0 ) );

		File image = new File( Environment.getExternalStorageDirectory(), "MyNameLockerSavedImages/image.png" );
		image.getParentFile().mkdirs();
		try( FileOutputStream out = new FileOutputStream( image ) )
		{
			Bitmap.createBitmap( 640, 940, Bitmap.Config.ARGB_8888 ).compress( Bitmap.CompressFormat.PNG, 100, out );
		}
		// A 640 x 940 photo requested at 320 x 470 decodes at half size.
		assertEquals( 320, view.getBitmap( 320, 470 ).getWidth() );

		try( FileOutputStream out = new FileOutputStream( image ) )
		{
			out.write( "no image".getBytes() );
		}
		// Bytes that don't decode give null rather than the no-photo colour.
		assertNull( view.getBitmap( 320, 470 ) );
	}

	@Test
	public void calculateInSampleSizeTakesTheSmallerRoundedRatio()
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.outWidth = 3000;
		options.outHeight = 2000;
		// Width ratio 3000/1080 is about 2.8 but height 2000/1920 about 1.04, so the smaller one
		// rounds to 1.
		assertEquals( 1, MyMySurfaceView.calculateInSampleSize( options, 1080, 1920 ) );
		options.outWidth = 500;
		options.outHeight = 500;
		assertEquals( 1, MyMySurfaceView.calculateInSampleSize( options, 1080, 1920 ) );
	}
}
