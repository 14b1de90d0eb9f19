/*
 * Opens the system Bluetooth settings screen from the host activity when the device supports
 * Bluetooth and returns true. Otherwise it dispatches a not-supported status event and returns
 * false. Unlike SetDiscoverableFunction and StartScanFunction, it does not initialise the context
 * first.
 */
package com.elsarix.extension.bluetooth.functions;

import android.content.Intent;
import android.provider.Settings;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.bluetooth.BluetoothContext;
import com.elsarix.extension.bluetooth.BluetoothExtension;
import com.elsarix.extension.bluetooth.utils.Errors;
import com.elsarix.extension.bluetooth.utils.Logger;

public class ShowSettingsFunction implements FREFunction
{
	public static String TAG = BluetoothExtension.ID + "::" + ShowSettingsFunction.class.getSimpleName();
	
	
	/**
	 * Opens the system bluetooth settings
	 *
	 * @return True if bluetooth is supported, otherwise False
	 */
	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		Logger.d( TAG, "call" );
		FREObject returnValue = null;
		
		try
		{
			if (BluetoothContext.isSupported())
			{
				Intent settingsIntent = new Intent();
				settingsIntent.setAction( Settings.ACTION_BLUETOOTH_SETTINGS );
				context.getActivity().startActivity( settingsIntent );

				// True means the settings activity was started, not that the user changed anything
				// there.
				returnValue = FREObject.newObject( true );
			}
			else
			{
				context.dispatchStatusEventAsync( "bluetooth:not:supported", "" );
				returnValue = FREObject.newObject( false );
			}
		}
		catch (Exception e)
		{
			// If starting the activity throws, returnValue stays null, so the caller receives null
			// rather than false.
			Errors.handleException( context, e );
		}
		
		return returnValue;
	}
	
	
	
}

// EOF
