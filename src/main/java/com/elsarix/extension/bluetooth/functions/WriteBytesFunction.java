/*
 * Sends a block of bytes to one open connection, chosen by the string in the first argument. The
 * second argument must be an FREByteArray. It is acquired, copied into a plain Java array and
 * handed to Connection.write, with release in a finally block so the array is freed whether the
 * lookup or the write succeeds or throws.
 */
package com.elsarix.extension.bluetooth.functions;

import com.adobe.fre.FREByteArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.bluetooth.BluetoothContext;
import com.elsarix.extension.bluetooth.BluetoothExtension;
import com.elsarix.extension.bluetooth.connection.Connection;
import com.elsarix.extension.bluetooth.utils.Errors;
import com.elsarix.extension.bluetooth.utils.Logger;

public class WriteBytesFunction implements FREFunction {
    public static String TAG = BluetoothExtension.ID + "::" + WriteBytesFunction.class.getSimpleName();


    /**
     * Writes the given byte array to the named connection
     *
     * @return True if the bytes were written successfully, otherwise False
     */
    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        Logger.d(TAG, "call");
        FREObject returnValue = null;

        try {
            final BluetoothContext bluetoothContext = (BluetoothContext) context;
            String uuidString = args[0].getAsString();
            // The cast throws ClassCastException if the caller passed another type; the outer
            // catch handles it and the call returns null.
            FREByteArray byteArray = (FREByteArray)args[1];
            byteArray.acquire();
            try {
                Connection connection = bluetoothContext.getConnection(uuidString);

                if (connection != null) {
                    // The copy is needed because the buffer from getBytes is only valid between
                    // acquire and release.
                    byte[] bytes = new byte[(int) byteArray.getLength()];
                    byteArray.getBytes().get(bytes);
                    connection.write(bytes);
                    returnValue = FREObject.newObject(true);
                } else {
                    Logger.d(TAG, "ERROR::Connection not found");
                    returnValue = FREObject.newObject(false);
                }
            }
            finally {
                byteArray.release();
            }
        }
        catch (Exception e) {
            Errors.handleException( context, e );
        }
        return returnValue;
    }



}
// EOF
