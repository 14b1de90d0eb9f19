/*
 * Turns the Bluetooth adapter on without user interaction and returns whether
 * BluetoothAdapter.enable started doing so.
 */
package com.elsarix.extension.bluetooth.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.bluetooth.BluetoothContext;
import com.elsarix.extension.bluetooth.BluetoothExtension;
import com.elsarix.extension.bluetooth.utils.Errors;
import com.elsarix.extension.bluetooth.utils.Logger;

public class EnableFunction implements FREFunction
{
	public static String TAG = BluetoothExtension.ID + "::" + EnableFunction.class.getSimpleName();

	@Override
	public FREObject call( FREContext context,
            			   FREObject[] args )
	{
		Logger.d( TAG, "call" );


        FREObject fre = null;
		try
        {
            // There are three outcomes. An unsupported device gives false plus a
            // bluetooth:not:supported event, an adapter that is already on gives false with only a
            // log line, and otherwise enable's own result is returned. A false result therefore
            // does not mean the adapter is off. initialise only runs on supported devices, and an
            // exception leaves fre null.
            if (BluetoothContext.isSupported())
            {
                BluetoothContext bluetoothContext = ((BluetoothContext)context);
                bluetoothContext.initialise();

                if (!bluetoothContext.adapter.isEnabled())
                {
                    boolean result = bluetoothContext.adapter.enable();
                    fre = FREObject.newObject( result );
                }
                else
                {
                    Logger.d(TAG, "Bluetooth already enabled");
                    fre = FREObject.newObject( false );
                }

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
