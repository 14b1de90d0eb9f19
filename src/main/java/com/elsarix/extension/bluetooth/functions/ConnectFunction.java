/*
 * Opens a connection to a remote device from three arguments: an object with an address property,
 * a service UUID string and a secure flag. Reading the arguments and parsing the UUID each
 * dispatch bluetooth:connection:connect:error with their own reason and clear success. The device
 * lookup and BluetoothContext.connect run only if both steps passed. The result is connect's
 * Boolean, false after a validation failure, or null when the connection step throws.
 */
package com.elsarix.extension.bluetooth.functions;

import android.bluetooth.BluetoothDevice;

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

public class ConnectFunction implements FREFunction
{
    public static String TAG = BluetoothExtension.ID + "::" + ConnectFunction.class.getSimpleName();

    @Override
    public FREObject call( FREContext context,
                               FREObject[] args )
    {
        Logger.d( TAG, "call" );

        FREObject fre = null;

        Boolean success = true;
        String address = "";
        String uuidString = "";
        Boolean secure = true;
        // args[0] must expose an address property. If it cannot be read, uuidString is never set,
        // so the UUID parse below fails as well and two error events are dispatched.
        try
        {
            address = args[0].getProperty("address").getAsString();
            uuidString = args[1].getAsString();
            secure = args[2].getAsBool();
            Logger.d(TAG, String.format(Locale.UK, "connect( %s, %s, %b )", address, uuidString, secure));
        }
        catch (Exception e)
        {
            Errors.handleException(context, e);
            context.dispatchStatusEventAsync("bluetooth:connection:connect:error", BluetoothHelper.connectionToXML(uuidString, null, "invalid:parameters"));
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
            context.dispatchStatusEventAsync("bluetooth:connection:connect:error", BluetoothHelper.connectionToXML(uuidString, null, "invalid:uuid"));
            success = false;
        }

        // For example, a well-formed UUID paired with an address that getRemoteDevice rejects
        // throws here. That produces the unknown reason and a null return instead of false.
        try
        {
            if (success)
            {
                BluetoothContext bluetoothContext = ((BluetoothContext)context);
                bluetoothContext.initialise();

                BluetoothDevice device = bluetoothContext.adapter.getRemoteDevice(address);
                success = bluetoothContext.connect(device, uuid, secure);
            }

            fre = FREObject.newObject( success );
        }
        catch (Exception e)
        {
            Errors.handleException( context, e );
            context.dispatchStatusEventAsync("bluetooth:connection:connect:error", BluetoothHelper.connectionToXML(uuidString, null, "unknown"));
        }

        return fre;
    }

}
