/*
 * Asks the user to turn Bluetooth on by starting the system ACTION_REQUEST_ENABLE activity from
 * the AIR activity. It returns true once the request has been launched, not once Bluetooth is
 * actually on. It returns false when the device is unsupported or the adapter is already enabled.
 */
package com.elsarix.extension.bluetooth.functions;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.bluetooth.BluetoothContext;
import com.elsarix.extension.bluetooth.BluetoothExtension;
import com.elsarix.extension.bluetooth.utils.Errors;
import com.elsarix.extension.bluetooth.utils.Logger;

public class EnableWithUIFunction implements FREFunction
{
	public static String TAG = BluetoothExtension.ID + "::" + EnableWithUIFunction.class.getSimpleName();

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

            // Here initialise runs before isSupported, and the && short-circuits, so
            // adapter.isEnabled is only reached on a supported device.
            if (BluetoothContext.isSupported() && !bluetoothContext.adapter.isEnabled())
            {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);

                context.getActivity().startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                fre = FREObject.newObject( true );
            }
            else
            {
                fre = FREObject.newObject( false );
            }

		}
		catch (Exception e)
		{
			Errors.handleException( context, e );
		}

		return fre;
	}

	/**
	 * This request code is attached to the enable intent, and the activity's result for this
	 * request is tagged with it.
	 */
	private static final int REQUEST_ENABLE_BT = 55033;
}
