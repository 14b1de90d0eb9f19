package com.elsarix.extension.bluetooth.utils;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.elsarix.extension.bluetooth.BluetoothExtension;

/**
 * Logs a caught exception with its stack trace. The callers send their own error events.
 */
public class Errors
{
	public static String TAG = BluetoothExtension.ID + "::" + Errors.class.getSimpleName();

	public static void handleException( FREContext context, Exception e )
	{
		Log.e( TAG, e.toString(), e );
	}
}

// EOF
