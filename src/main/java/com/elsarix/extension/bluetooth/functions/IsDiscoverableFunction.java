/*
 * Tells ActionScript whether other devices can currently discover this one, by comparing the
 * adapter's scan mode with SCAN_MODE_CONNECTABLE_DISCOVERABLE.
 */
package com.elsarix.extension.bluetooth.functions;

import android.bluetooth.BluetoothAdapter;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.bluetooth.BluetoothContext;
import com.elsarix.extension.bluetooth.BluetoothExtension;
import com.elsarix.extension.bluetooth.utils.Errors;
import com.elsarix.extension.bluetooth.utils.Logger;

public class IsDiscoverableFunction implements FREFunction
{
	public static String TAG = BluetoothExtension.ID + "::" + IsDiscoverableFunction.class.getSimpleName();

	@Override
	public FREObject call( FREContext context,
            			   FREObject[] args )
	{
		Logger.d( TAG, "call" );

        FREObject fre = null;
		try
		{
            // Unsupported devices get false plus a bluetooth:not:supported event, and initialise
            // runs only when the device is supported. An exception leaves fre null.
            if (BluetoothContext.isSupported())
            {
                BluetoothContext bluetoothContext = ((BluetoothContext)context);
                bluetoothContext.initialise();

                // Only the connectable-and-discoverable mode counts; the connectable-only mode and
                // the none mode both give false.
                boolean discoverable = (bluetoothContext.adapter.getScanMode() == BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE);
                fre = FREObject.newObject( discoverable );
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
