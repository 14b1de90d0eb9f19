/*
 * Starts Bluetooth device discovery on the context's adapter and reports whether it began. The
 * context is cast and initialised before the support check, and adapter is read only after both.
 * Found devices are not returned here; Android reports them afterwards as broadcasts, which
 * BluetoothDiscoveryReceiver turns into status events.
 */
package com.elsarix.extension.bluetooth.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.bluetooth.BluetoothContext;
import com.elsarix.extension.bluetooth.BluetoothExtension;
import com.elsarix.extension.bluetooth.utils.Errors;
import com.elsarix.extension.bluetooth.utils.Logger;

public class StartScanFunction implements FREFunction 
{
	public static String TAG = BluetoothExtension.ID + "::" + StartScanFunction.class.getSimpleName();

	
	/**
	 * Starts device discovery if the adapter is enabled
	 */
	@Override
	public FREObject call( FREContext context, FREObject[] args ) 
	{		
		Logger.d( TAG, "call" );
		
		FREObject returnValue = null;
		
		try
		{
			final BluetoothContext bluetoothContext = (BluetoothContext)context;
			bluetoothContext.initialise();

			if (BluetoothContext.isSupported())
			{
				if (bluetoothContext.adapter.isEnabled())
				{
					// Passes through startDiscovery's own result, which is false if Android
					// refused to start discovery.
					returnValue = FREObject.newObject( bluetoothContext.adapter.startDiscovery() );
				}
				else
				{
					returnValue = FREObject.newObject( false );
				}
			}			
			else
			{
				bluetoothContext.dispatchStatusEventAsync( "bluetooth:not:supported", "" );
				returnValue = FREObject.newObject( false );
			}
		}
		catch( Exception e )
		{
			Errors.handleException( context, e );
		}
		
		return returnValue;
	}
	
	
	
}

// EOF
