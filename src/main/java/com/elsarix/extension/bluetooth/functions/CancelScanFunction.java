/*
 * Stops an ongoing Bluetooth device discovery and returns the Boolean from
 * BluetoothAdapter.cancelDiscovery to ActionScript. The context is cast to BluetoothContext and
 * initialised before the adapter is touched. A disabled adapter yields false without calling
 * cancelDiscovery. An unsupported device yields false and also dispatches a
 * bluetooth:not:supported status event.
 */
package com.elsarix.extension.bluetooth.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.bluetooth.BluetoothContext;
import com.elsarix.extension.bluetooth.BluetoothExtension;
import com.elsarix.extension.bluetooth.utils.Errors;
import com.elsarix.extension.bluetooth.utils.Logger;

public class CancelScanFunction implements FREFunction
{
	public static String TAG = BluetoothExtension.ID + "::" + CancelScanFunction.class.getSimpleName();

	@Override
	public FREObject call( FREContext context,
            			   FREObject[] args )
	{
		Logger.d( TAG, "call" );

        FREObject fre = null;
		// Any exception goes to Errors.handleException and leaves fre null, so ActionScript
		// receives null rather than a Boolean.
		try
		{
			BluetoothContext bluetoothContext = ((BluetoothContext)context);
            bluetoothContext.initialise();

            if (BluetoothContext.isSupported())
            {
                if (bluetoothContext.adapter.isEnabled())
                {
                    boolean result = bluetoothContext.adapter.cancelDiscovery();
                    fre = FREObject.newObject( result );
                }
                else
                {
                    fre = FREObject.newObject( false );
                }
            }
            else
            {
                bluetoothContext.dispatchStatusEventAsync("bluetooth:not:supported", "");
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
