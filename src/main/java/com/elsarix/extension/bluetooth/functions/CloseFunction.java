/*
 * Closes one connection identified by a UUID string, passing an immediate flag straight to
 * BluetoothContext.close. The arguments are read and the UUID is parsed in separate try blocks.
 * Each failure dispatches bluetooth:connection:close:error with its own reason and clears success.
 * The context is only touched when both steps succeed. The result is close's Boolean, false after
 * a validation failure, or null if the close step throws.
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

import java.util.Locale;
import java.util.UUID;

public class CloseFunction implements FREFunction
{
	public static String TAG = BluetoothExtension.ID + "::" + CloseFunction.class.getSimpleName();

	@Override
	public FREObject call( FREContext context,
            			   FREObject[] args )
	{
		Logger.d( TAG, "call" );

        FREObject fre = null;

        Boolean success = true;
        String uuidString = "";
        Boolean immediate = true;
        // args[0] is the UUID string and args[1] the immediate flag; a missing or wrongly typed
        // argument lands in the catch.
        try
        {
            uuidString = args[0].getAsString();
            immediate = args[1].getAsBool();
            Logger.d(TAG, String.format(Locale.UK, "close( %s, %s )", uuidString, immediate ? "true" : "false"));
        }
        catch (Exception e)
        {
            Errors.handleException(context, e);
            context.dispatchStatusEventAsync("bluetooth:connection:close:error", BluetoothHelper.connectionToXML(uuidString, null, "invalid:parameters"));
            success = false;
        }
        
        UUID uuid = null;
        // This parse runs even after a failed argument read. If uuidString was never read it keeps
        // its default, so one call can send both an invalid:parameters and an invalid:uuid event.
        try
        {
            uuid = UUID.fromString(uuidString);
        }
        catch (Exception e)
        {
            Errors.handleException(context, e);
            context.dispatchStatusEventAsync("bluetooth:connection:close:error", BluetoothHelper.connectionToXML(uuidString, null, "invalid:uuid"));
            success = false;
        }

		try
		{
            if (success)
            {
                BluetoothContext bluetoothContext = ((BluetoothContext) context);
                bluetoothContext.initialise();

                success = bluetoothContext.close(uuid, immediate);
            }

            fre = FREObject.newObject( success );
		}
		catch (Exception e)
		{
			Errors.handleException( context, e );
            context.dispatchStatusEventAsync("bluetooth:connection:close:error", BluetoothHelper.connectionToXML(uuidString, null, "unknown"));
		}

		return fre;
	}
}
