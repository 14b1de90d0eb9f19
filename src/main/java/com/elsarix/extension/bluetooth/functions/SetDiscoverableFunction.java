/*
 * Asks Android to make the device discoverable for a given time, as a native extension call. It
 * reads a flag and a duration from the first two arguments, checks support, initialises the
 * context, and launches the system request from the host activity only when the flag is true.
 * Unsupported devices get a status event and false.
 */
package com.elsarix.extension.bluetooth.functions;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.bluetooth.BluetoothContext;
import com.elsarix.extension.bluetooth.BluetoothExtension;
import com.elsarix.extension.bluetooth.utils.Errors;
import com.elsarix.extension.bluetooth.utils.Logger;

public class SetDiscoverableFunction implements FREFunction 
{
	public static String TAG = BluetoothExtension.ID + "::" + SetDiscoverableFunction.class.getSimpleName();

	
	/**
	 * Requests the device to become discoverable for the given duration
	 *
	 * @return True if bluetooth is supported, otherwise False
	 */
	@Override
	public FREObject call( FREContext context, FREObject[] args ) 
	{		
		Logger.d( TAG, "call" );
		FREObject fre = null;
		
		try
		{
			Boolean discoverable = args[0].getAsBool();
			int timeout = args[1].getAsInt();
			
			if (BluetoothContext.isSupported())
			{
				((BluetoothContext)context).initialise();
				if (discoverable)
				{
					Intent discoverableIntent = new Intent( BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE );
					// The duration is in seconds, as defined by the Android extra this sets.
					discoverableIntent.putExtra( BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, timeout );
					context.getActivity().startActivity( discoverableIntent );
				}

				// True only means the request was launched or skipped; the user may still decline
				// the system dialog.
				fre = FREObject.newObject( true );
			}
			else
			{
				context.dispatchStatusEventAsync( "bluetooth:not:supported", "" );
				fre = FREObject.newObject( false );
			}			
		}
		catch (Exception e)
		{
			Errors.handleException( context, e );
		}

		return fre;
	}
	
	
	
}

// EOF
