package com.elsarix.extension.bluetooth;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.elsarix.extension.bluetooth.utils.Logger;

/**
 * The class that the AIR runtime loads. It hands out the one BluetoothContext, which the
 * receivers reach through the static context.
 */
public class BluetoothExtension implements FREExtension
{
	public static final String ID = "com.elsarix.extension.bluetooth";
	public static String TAG = ID + "::" + BluetoothExtension.class.getSimpleName();

	public static BluetoothContext context = null;

	@Override
	public void initialize()
	{
		Logger.d( TAG, "initialize" );
	}

	@Override
	public FREContext createContext( String type )
	{
		Logger.d( TAG, "createContext( " + type + " )" );
		context = new BluetoothContext();
		return context;
	}

	@Override
	public void dispose()
	{
		Logger.d( TAG, "dispose" );
		context = null;
	}
}

// EOF
