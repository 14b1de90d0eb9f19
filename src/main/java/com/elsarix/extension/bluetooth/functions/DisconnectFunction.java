/*
 * Disconnects a device's connection for a service UUID, taking an object with an address property
 * and a UUID string. Reading the arguments and parsing the UUID are separate steps, and each
 * failure clears success. Its bluetooth:connection:disconnect:error events carry only a bare
 * reason code as the level, not connection XML. The result is disconnect's Boolean, false after a
 * validation failure, or null if the disconnect stage throws.
 */
package com.elsarix.extension.bluetooth.functions;

import android.bluetooth.BluetoothDevice;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.bluetooth.BluetoothContext;
import com.elsarix.extension.bluetooth.BluetoothExtension;
import com.elsarix.extension.bluetooth.utils.Errors;
import com.elsarix.extension.bluetooth.utils.Logger;

import java.util.Locale;
import java.util.UUID;

public class DisconnectFunction implements FREFunction
{
	public static String TAG = BluetoothExtension.ID + "::" + DisconnectFunction.class.getSimpleName();

	@Override
	public FREObject call( FREContext context,
            			   FREObject[] args )
	{
		Logger.d( TAG, "call" );


        FREObject fre = null;

        Boolean success = true;
        String address = "";
        String uuidString = "";
        // If args[0] has no readable address, uuidString stays at its default and the parse below
        // fails too, so both invalid:parameters and invalid:uuid are dispatched.
        try
        {
            address = args[0].getProperty("address").getAsString();
            uuidString = args[1].getAsString();
            Logger.d(TAG, String.format(Locale.UK, "disconnect( %s, %s )", address, uuidString));
        }
        catch (Exception e)
        {
            Errors.handleException(context, e);
            context.dispatchStatusEventAsync("bluetooth:connection:disconnect:error", "invalid:parameters");
            success = false;
        }
        
        UUID uuid = null;
        try
        {
            uuid = UUID.fromString(uuidString);
        }
        catch (Exception e)
        {
            Errors.handleException(context, e);
            context.dispatchStatusEventAsync("bluetooth:connection:disconnect:error", "invalid:uuid");
            success = false;
        }
        
        // getRemoteDevice is only reached with a parsed UUID; an address it rejects throws here
        // and is reported as unknown.
        try
        {
            if (success)
            {
                BluetoothContext bluetoothContext = ((BluetoothContext)context);
                bluetoothContext.initialise();

                BluetoothDevice device = bluetoothContext.adapter.getRemoteDevice(address);
                success = bluetoothContext.disconnect(device, uuid);
            }

            fre = FREObject.newObject( success );
        }
        catch (Exception e)
        {
            Errors.handleException( context, e );
            context.dispatchStatusEventAsync("bluetooth:connection:disconnect:error", "unknown");
        }

        return fre;	}
}
