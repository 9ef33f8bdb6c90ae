/*
 * Draws a lock-screen picture on a surface: a red fill, then a background image from raw resources
 * stretched over the whole canvas, then a centered photo loaded from external storage or a
 * built-in placeholder. Both bitmaps are decoded on short-lived threads started from init and are
 * drawn from the next frame after they are assigned, so early frames may show only red. A render
 * thread loops while running is true; the owner starts it with onResumeMySurfaceView and ends it
 * with onPauseMySurfaceView.
 */
package com.elbevik.locker.myname;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

public class MyMySurfaceView extends SurfaceView implements Runnable 
{	
	/**
	 * Volatile so the render thread sees a stop request written from another thread.
	 */
	volatile boolean running = false;
	private Paint mPaintBG;
	boolean isIncreasing;
	private Bitmap Croped_Bitmap = null;
	int alpha = 10;
	int alphatest = 10;
	Thread thread = null;
	SurfaceHolder surfaceHolder = getHolder();
	private Bitmap droid_Background;
	/**
	 * Display size in pixels from init, used as the requested decode size for both bitmaps.
	 */
	private int mHeight;
	private int mWidth;

	public MyMySurfaceView( Context context )
	{
		super( context );
		init();
	}

	public MyMySurfaceView( Context context, AttributeSet attrs )
	{
		super( context, attrs );
		init();
	}

	public MyMySurfaceView( Context context, AttributeSet attrs, int defStyle )
	{
		super( context, attrs, defStyle );
		init();
	}

	/**
	 * Picks the smaller of the rounded height and width ratios, so the decoded size stays near the
	 * request on the side that needs the least scaling. For a 2000x3000 image and a 1080x1920
	 * request both ratios round to 2, giving 2. A size already within the request gives 1, and a
	 * side far below the request can round its ratio to 0, which BitmapFactory treats as 1.
	 */
	public static int calculateInSampleSize( BitmapFactory.Options options, int reqWidth, int reqHeight )
	{
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if( height > reqHeight || width > reqWidth )
		{
			final int heightRatio = Math.round( (float)height / reqHeight );
			final int widthRatio = Math.round( (float)width / reqWidth );
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}

	/**
	 * Loads raw resource k0 to k12 for indices 0 to 12 on a new thread into droid_Background; any
	 * other index starts a thread that changes nothing, leaving the current background.
	 */
	public void UpdateBG( final int bgImgIndex )
	{
		new Thread() 
		{
			public void run() 
			{
				if( bgImgIndex == 0 )
				{
					InputStream is = getResources().openRawResource(R.raw.k0);
					droid_Background = decodeSampledBitmapFromResourceMemOpt(is, mWidth, mHeight);
				}

				else if( bgImgIndex == 1 )
				{
					InputStream is = getResources().openRawResource(R.raw.k1);
					droid_Background = decodeSampledBitmapFromResourceMemOpt(is, mWidth, mHeight);
				}

				else if( bgImgIndex == 2 )
				{
					InputStream is = getResources().openRawResource(R.raw.k2);
					droid_Background = decodeSampledBitmapFromResourceMemOpt(is, mWidth, mHeight);
				}

				else if( bgImgIndex == 3 )
				{
					InputStream is = getResources().openRawResource(R.raw.k3);
					droid_Background = decodeSampledBitmapFromResourceMemOpt(is, mWidth, mHeight);
				}

				else if( bgImgIndex == 4 )
				{
					InputStream is = getResources().openRawResource(R.raw.k4);
					droid_Background = decodeSampledBitmapFromResourceMemOpt(is, mWidth, mHeight);
				}

				else if( bgImgIndex == 5 )
				{
					InputStream is = getResources().openRawResource(R.raw.k5);
					droid_Background = decodeSampledBitmapFromResourceMemOpt(is, mWidth, mHeight);
				}

				else if( bgImgIndex == 6 )
				{
					InputStream is = getResources().openRawResource(R.raw.k6);
					droid_Background = decodeSampledBitmapFromResourceMemOpt(is, mWidth, mHeight);
				}

				else if( bgImgIndex == 7 )
				{
					InputStream is = getResources().openRawResource(R.raw.k7);
					droid_Background = decodeSampledBitmapFromResourceMemOpt(is, mWidth, mHeight);
				}

				else if( bgImgIndex == 8 )
				{
					InputStream is = getResources().openRawResource(R.raw.k8);
					droid_Background = decodeSampledBitmapFromResourceMemOpt(is, mWidth, mHeight);
				}

				else if( bgImgIndex == 9 )
				{
					InputStream is = getResources().openRawResource(R.raw.k9);
					droid_Background = decodeSampledBitmapFromResourceMemOpt(is, mWidth, mHeight);
				}

				else if( bgImgIndex == 10 )
				{
					InputStream is = getResources().openRawResource(R.raw.k10);
					droid_Background = decodeSampledBitmapFromResourceMemOpt(is, mWidth, mHeight);
				}

				else if( bgImgIndex == 11 )
				{
					InputStream is = getResources().openRawResource(R.raw.k11);
					droid_Background = decodeSampledBitmapFromResourceMemOpt(is, mWidth, mHeight);
				}

				else if( bgImgIndex == 12 )
				{
					InputStream is = getResources().openRawResource(R.raw.k12);
					droid_Background = decodeSampledBitmapFromResourceMemOpt(is, mWidth, mHeight);
				}
			}
		}.start();		
	}

	/**
	 * Reads the whole stream into memory because the bounds pass consumes its stream, then gives
	 * each pass its own copy. Any failure is printed and returns null. The stream passed in is
	 * closed once it is read.
	 */
	public static Bitmap decodeSampledBitmapFromResourceMemOpt( InputStream inputStream, int reqWidth, int reqHeight )
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;

		try 
		{
			while ((len = inputStream.read(buffer)) > -1) 
			{
				baos.write(buffer, 0, len);
			}
			inputStream.close();
			baos.flush();
			InputStream is = new ByteArrayInputStream(baos.toByteArray());
			InputStream is2 = new ByteArrayInputStream(baos.toByteArray());

			BitmapFactory.Options options = new BitmapFactory.Options();
			// This first pass reads only the dimensions into outWidth and outHeight and allocates
			// no pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(is, null, options);
			options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
			options.inPurgeable = true;
			options.inInputShareable = true;
			options.inJustDecodeBounds = false;
			// ARGB_8888 takes 4 bytes per pixel, so a 1080x1920 result holds about 8.3 MB.
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;				

			return BitmapFactory.decodeStream(is2, null, options);

		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return null;
	}

	public Bitmap getBitmap( int width, int height )
	{
		Bitmap bitmap = null;
		// The path is under the external storage root. When the file is absent, the placeholder
		// drawable is decoded at its resource size, without the width and height limits.
		File KidImageFile = new File( Environment.getExternalStorageDirectory()
				+ "/MyNameLockerSavedImages/image.png" );
		if( KidImageFile.exists() )
		{
			bitmap = MyBitmpPro.decodeFile( KidImageFile, width, height );
		}

		else
		{
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.nophoto);
		}
		return bitmap;
	}

	public void getFile()
	{
		new Thread() 
		{
			public void run()
			{
				Croped_Bitmap = getBitmap( mWidth, mHeight );
			}
		}.start();
	}

	void init()
	{
		mPaintBG = new Paint();
		mPaintBG.setAntiAlias(true);
		mPaintBG.setFilterBitmap(true);
		mPaintBG.setDither(true);

		DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
		mHeight = displayMetrics.heightPixels;
		mWidth = displayMetrics.widthPixels;

		// Must come after the display size is read, since both loader threads pass mWidth and
		// mHeight as the decode target.
		UpdateBG(0);
		getFile();
	}

	public void onPauseMySurfaceView()
	{
		// The loop checks this flag only at the top of each pass, so the current frame still
		// finishes and posts.
		running = false;
	}

	public void onResumeMySurfaceView()
	{
		running = true;
		thread = new Thread(MyMySurfaceView.this);
		thread.start();
	}

	@Override
	public void run()
	{
		while( running )
		{
			// A null canvas means the surface is not ready or is gone; the thread returns, and
			// drawing resumes only when onResumeMySurfaceView starts a new thread.
			Canvas canvas = surfaceHolder.lockCanvas();
			if( canvas == null )
			{
				// task cancels if surface does not exists.
				return;
			}

			canvas.drawColor(Color.RED);

			if( droid_Background != null )
			{
				try
				{
					// The source rectangle is the whole bitmap and the destination the whole
					// canvas, so the image is stretched to fill it regardless of aspect ratio.
					canvas.drawBitmap( droid_Background, new Rect( 0, 0, droid_Background.getWidth(), droid_Background.getHeight()), new Rect(0,0,canvas.getWidth(),canvas.getHeight()), mPaintBG );
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}

			if( Croped_Bitmap != null )
			{
				// Centering example: a 600x800 photo on a 1080x1920 canvas is drawn at left 240
				// and top 560; a photo larger than the canvas gets negative offsets and is clipped
				// evenly on both sides.
				canvas.drawBitmap( Croped_Bitmap, ( canvas.getWidth() - Croped_Bitmap.getWidth() ) / 2, ( canvas.getHeight() - Croped_Bitmap.getHeight() ) / 2, mPaintBG );
			}

			if( canvas != null )
			{
				surfaceHolder.unlockCanvasAndPost( canvas );
			}
		}
	}
}
