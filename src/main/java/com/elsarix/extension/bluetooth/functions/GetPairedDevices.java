/*
 * Returns an ActionScript Array holding one XML string per bonded device, each built by
 * BluetoothHelper.deviceToXML with a null second argument.
 */
package com.elsarix.extension.bluetooth.functions;

import android.bluetooth.BluetoothDevice;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.bluetooth.BluetoothContext;
import com.elsarix.extension.bluetooth.BluetoothExtension;
import com.elsarix.extension.bluetooth.BluetoothHelper;
import com.elsarix.extension.bluetooth.utils.Errors;
import com.elsarix.extension.bluetooth.utils.Logger;

public class GetPairedDevices implements FREFunction
{
	public static String TAG = BluetoothExtension.ID + "::" + GetPairedDevices.class.getSimpleName();

	@Override
	public FREObject call( FREContext context,
            			   FREObject[] args )
	{
		Logger.d( TAG, "call()" );

		FREArray array = null;
		
		// If an exception occurs after the Array is created, the partly filled Array is still
		// returned; if it occurs earlier, the result is null.
		try
		{
			BluetoothContext bluetoothContext = ((BluetoothContext)context);
            bluetoothContext.initialise();

			// Passing a zero-length array to toArray lets the set size the result, so with no
			// bonded devices the Array is empty rather than null.
			BluetoothDevice[] pairedDevices = bluetoothContext.adapter.getBondedDevices().toArray( new BluetoothDevice[0] );
			array = FREArray.newArray( pairedDevices.length );

			for (int i = 0; i < pairedDevices.length; i++)
			{
				array.setObjectAt( i, FREObject.newObject( BluetoothHelper.deviceToXML( pairedDevices[i], null ) ) );
			}
			
		}
		catch (Exception e)
		{
			Errors.handleException( context, e );
		}
		
		return array;
	}

}
