/*
 * Turns the Bluetooth adapter off and returns the Boolean from BluetoothAdapter.disable, which
 * reports whether the shutdown was started rather than finished.
 */
package com.elsarix.extension.bluetooth.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.bluetooth.BluetoothContext;
import com.elsarix.extension.bluetooth.BluetoothExtension;
import com.elsarix.extension.bluetooth.utils.Errors;
import com.elsarix.extension.bluetooth.utils.Logger;

public class DisableFunction implements FREFunction
{
	public static String TAG = BluetoothExtension.ID + "::" + DisableFunction.class.getSimpleName();

	@Override
	public FREObject call( FREContext context,
            			   FREObject[] args )
	{
		Logger.d( TAG, "call" );

        FREObject fre = null;
		try
		{
            // isSupported is checked before the cast and initialise, so on an unsupported device
            // the context is never initialised. The caller then gets false plus a
            // bluetooth:not:supported status event. An exception leaves fre null.
            if (BluetoothContext.isSupported())
            {
                BluetoothContext bluetoothContext = ((BluetoothContext)context);
                bluetoothContext.initialise();

                boolean result = bluetoothContext.adapter.disable();
                fre = FREObject.newObject( result );
            }
            else
            {
                context.dispatchStatusEventAsync("bluetooth:not:supported", "");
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
