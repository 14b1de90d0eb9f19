/*
 * Calls closeAll on the initialised BluetoothContext and returns its Boolean result to
 * ActionScript.
 */
package com.elsarix.extension.bluetooth.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.bluetooth.BluetoothContext;
import com.elsarix.extension.bluetooth.BluetoothExtension;
import com.elsarix.extension.bluetooth.utils.Errors;
import com.elsarix.extension.bluetooth.utils.Logger;

public class CloseAllFunction implements FREFunction
{
	public static String TAG = BluetoothExtension.ID + "::" + CloseAllFunction.class.getSimpleName();

	@Override
	public FREObject call( FREContext context,
            			   FREObject[] args )
	{
		Logger.d( TAG, "call" );

        FREObject fre = null;
		// No isSupported check is made here; initialise always runs first. If initialise or
		// closeAll throws, the exception goes to Errors.handleException and null is returned.
		try
		{
			BluetoothContext bluetoothContext = ((BluetoothContext)context);
            bluetoothContext.initialise();

            boolean result = bluetoothContext.closeAll();
			fre = FREObject.newObject( result );
		}
		catch (Exception e)
		{
			Errors.handleException( context, e );
		}

		return fre;
	}
}
