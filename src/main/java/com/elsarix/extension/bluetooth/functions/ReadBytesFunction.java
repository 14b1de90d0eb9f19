/*
 * Copies getByteCount bytes from the buffer of the connection matching a UUID string into a new
 * ActionScript ByteArray, then clears that buffer. The connection is looked up directly on the
 * BluetoothContext without calling initialise. An unknown UUID logs a message and returns null,
 * and so does any exception.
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

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class ReadBytesFunction implements FREFunction
{
	public static String TAG = BluetoothExtension.ID + "::" + ReadBytesFunction.class.getSimpleName();

	@Override
	public FREObject call( FREContext context,
            			   FREObject[] args )
	{
		Logger.d( TAG, "call" );

        FREByteArray array = null;
		try
		{
			String uuidString = args[0].getAsString();
            BluetoothContext bluetoothContext = ((BluetoothContext)context);
            Connection connection = bluetoothContext.getConnection(uuidString);
            if (connection != null)
            {
                Logger.d(TAG, "Found connection");
                int byteCount = connection.getByteCount();
                Logger.d(TAG, String.format("byteCount = %d", byteCount));
                array = FREByteArray.newByteArray();
                // The length is set before acquire so that getBytes returns a buffer already sized
                // to byteCount. For example, a byteCount of 12 gives a 12-byte ByteArray filled
                // from index 0 of connection.getBytes().
                array.setProperty( "length", FREObject.newObject( byteCount ) );
                array.acquire();
                ByteBuffer bb = array.getBytes();
                // Called through Buffer so older runtimes without ByteBuffer.position(int) still work
                ((Buffer) bb).position( 0 );
                bb.put( connection.getBytes(), 0, byteCount );
                array.release();
                // The buffer is cleared only after the copy and release, so a failure during the
                // copy leaves the buffered bytes in place.
                connection.clearBuffer();
            }
            else
            {
                Logger.d(TAG, "No connection matching uuid");
            }
		}
		catch (Exception e)
		{
			Errors.handleException( context, e );
		}
		return array;
	}
}
