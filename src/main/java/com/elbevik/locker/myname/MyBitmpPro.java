/*
 * Opens a file as a stream and hands it to MyMySurfaceView's sampled decoder, closing the stream
 * afterwards.
 */
package com.elbevik.locker.myname;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class MyBitmpPro
{
	/**
	 * Decodes the file sampled toward width x height; null where it can't be read or decoded.
	 */
	public static Bitmap decodeFile( File file, int width, int height )
	{
		try( InputStream is = new FileInputStream( file ) )
		{
			return MyMySurfaceView.decodeSampledBitmapFromResourceMemOpt( is, width, height );
		}
		catch( IOException e )
		{
			// A missing or unreadable file lands here and yields null.
			e.printStackTrace();
		}
		return null;
	}
}
