/*
 * Returns whether the Bluetooth adapter is currently on, as an ActionScript Boolean.
 */
package com.elsarix.extension.bluetooth.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.bluetooth.BluetoothContext;
import com.elsarix.extension.bluetooth.BluetoothExtension;
import com.elsarix.extension.bluetooth.utils.Errors;
import com.elsarix.extension.bluetooth.utils.Logger;

public class IsEnabledFunction implements FREFunction
{
	public static String TAG = BluetoothExtension.ID + "::" + IsEnabledFunction.class.getSimpleName();

	@Override
	public FREObject call( FREContext context,
            			   FREObject[] args )
	{
		Logger.d( TAG, "call" );

        FREObject fre = null;
		try
		{
            BluetoothContext bluetoothContext = ((BluetoothContext)context);
            bluetoothContext.initialise();

            // Support is judged by a null adapter after initialise rather than by isSupported, and
            // no bluetooth:not:supported event is sent, so a missing adapter simply reads as
            // false. Exceptions from the cast or from initialise leave fre null.
            if (bluetoothContext.adapter != null)
            {
                fre = FREObject.newObject(bluetoothContext.adapter.isEnabled());
            }
            else
            {
                fre = FREObject.newObject(false);
            }
		}
		catch (Exception e)
		{
			Errors.handleException( context, e );
		}

		return fre;
	}

}
