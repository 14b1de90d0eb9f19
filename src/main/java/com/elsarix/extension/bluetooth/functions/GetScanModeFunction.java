/*
 * Reports the adapter's current scan mode to ActionScript as a string produced by
 * BluetoothHelper.getScanModeString.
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

public class GetScanModeFunction implements FREFunction
{
	/**
	 * The log tag joins the extension ID and this class's simple name with two colons.
	 */
	public static String TAG = BluetoothExtension.ID + "::" + GetScanModeFunction.class.getSimpleName();

	@Override
	public FREObject call( FREContext context,
            			   FREObject[] args )
	{
		Logger.d( TAG, "call" );

        FREObject fre = null;
		try
		{
            // An unsupported device gets the fixed string scan:mode:none and, unlike
            // IsDiscoverableFunction, no status event. The context is initialised only on a
            // supported device, and an exception leaves the result null.
            if (BluetoothContext.isSupported())
            {
                BluetoothContext bluetoothContext = ((BluetoothContext)context);
                bluetoothContext.initialise();

                String scanModeString = BluetoothHelper.getScanModeString(bluetoothContext.adapter.getScanMode());
                fre = FREObject.newObject(scanModeString);
            }
            else
            {
                fre = FREObject.newObject("scan:mode:none");
            }
		}
		catch (Exception e)
		{
			Errors.handleException( context, e );
		}

		return fre;
	}

}
