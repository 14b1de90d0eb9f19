/*
 * Reports the adapter's power state to ActionScript as a string that
 * BluetoothHelper.getStateString maps from BluetoothAdapter.getState.
 */
package com.elsarix.extension.bluetooth.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.bluetooth.BluetoothContext;
import com.elsarix.extension.bluetooth.BluetoothExtension;
import com.elsarix.extension.bluetooth.BluetoothHelper;
import com.elsarix.extension.bluetooth.utils.Errors;
import com.elsarix.extension.bluetooth.utils.Logger;

public class GetStateFunction implements FREFunction
{
	/**
	 * The log tag is built from the extension ID and this class's simple name.
	 */
	public static String TAG = BluetoothExtension.ID + "::" + GetStateFunction.class.getSimpleName();

	@Override
	public FREObject call( FREContext context,
                           FREObject[] args )
	{
		Logger.d( TAG, "call" );


        FREObject fre = null;
		try
		{
            // On an unsupported device the fixed string state:not:available is returned without
            // initialising the context or dispatching an event. A thrown exception returns null
            // instead of a string.
            if (BluetoothContext.isSupported())
            {
                BluetoothContext bluetoothContext = ((BluetoothContext)context);
                bluetoothContext.initialise();

                String stateString = BluetoothHelper.getStateString(bluetoothContext.adapter.getState() );
                fre = FREObject.newObject( stateString );
            }
            else
            {
                fre = FREObject.newObject( "state:not:available" );
            }
		}
		catch (Exception e)
		{
			Errors.handleException( context, e );
		}

		return fre;
	}

}
