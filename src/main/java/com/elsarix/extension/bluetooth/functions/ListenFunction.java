/*
 * Passes a service UUID and a secure flag to BluetoothContext.listen and returns its Boolean to
 * ActionScript. Reading the arguments and parsing the UUID are separate steps. Each failure
 * dispatches bluetooth:connection:listen:error with its own reason and clears success. listen is
 * only called when both steps succeed, and a throw from it yields null instead of a Boolean.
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

public class ListenFunction implements FREFunction
{
    public static String TAG = BluetoothExtension.ID + "::" + ListenFunction.class.getSimpleName();

    @Override
    public FREObject call( FREContext context,
                               FREObject[] args )
    {
        Logger.d( TAG, "call" );

        FREObject fre = null;

        Boolean success = true;
        String uuidString = "";
        Boolean secure = true;
        // args[0] is the UUID string and args[1] the secure flag. If args[0] cannot be read,
        // uuidString keeps its default and the UUID parse below fails too, giving two error
        // events.
        try
        {
            uuidString = args[0].getAsString();
            secure = args[1].getAsBool();
            Logger.d(TAG, String.format(Locale.UK, "listen( %s, %b )", uuidString, secure));
        }
        catch (Exception e)
        {
            Errors.handleException(context, e);
            context.dispatchStatusEventAsync("bluetooth:connection:listen:error", BluetoothHelper.connectionToXML(uuidString, null, "invalid:parameters"));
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
            context.dispatchStatusEventAsync("bluetooth:connection:listen:error", BluetoothHelper.connectionToXML(uuidString, null, "invalid:uuid"));
            success = false;
        }

        try
        {
            if (success)
            {
                BluetoothContext bluetoothContext = ((BluetoothContext)context);
                bluetoothContext.initialise();

                // This function passes the second argument as an empty string on every call.
                success = bluetoothContext.listen(uuid, "", secure);
            }

            fre = FREObject.newObject( success );
        }
        catch (Exception e)
        {
            Errors.handleException( context, e );
            context.dispatchStatusEventAsync("bluetooth:connection:listen:error", BluetoothHelper.connectionToXML(uuidString, null, "unknown"));
        }

        return fre;
    }
}
