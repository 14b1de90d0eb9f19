/*
 * Turns Android discovery broadcasts into status events for the extension. Discovery start and
 * finish become events with empty payloads. Each found device becomes an event whose payload
 * BluetoothHelper.deviceToXML builds from the device and its class. Any other action is ignored.
 */
package com.elsarix.extension.bluetooth.receivers;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.elsarix.extension.bluetooth.BluetoothContext;
import com.elsarix.extension.bluetooth.BluetoothExtension;
import com.elsarix.extension.bluetooth.BluetoothHelper;

import java.util.Locale;

public class BluetoothDiscoveryReceiver extends BroadcastReceiver
{		
	public static String TAG = BluetoothExtension.ID + "::" + BluetoothDiscoveryReceiver.class.getSimpleName();
	

    @Override
    public void onReceive( Context context, Intent intent ) 
    {
		Log.d( TAG, String.format( Locale.UK, "%s", intent.getAction() ) );
		// Events go through the static BluetoothExtension.context, not the Context passed in, so
		// that field must be set before broadcasts arrive; otherwise a matching broadcast throws
		// NullPointerException.
		BluetoothContext ctx = BluetoothExtension.context;
		
		String action = intent.getAction();
    	
    	if (BluetoothDevice.ACTION_FOUND.equals( action ))
    	{
    		BluetoothDevice device = intent.getParcelableExtra( BluetoothDevice.EXTRA_DEVICE );
    		BluetoothClass  bt = intent.getParcelableExtra( BluetoothDevice.EXTRA_CLASS );
    		
    		ctx.dispatchStatusEventAsync( "bluetooth:device:found", 
												BluetoothHelper.deviceToXML( device, bt ) );
    	}
    	else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals( action ))
    	{
    		ctx.dispatchStatusEventAsync( "bluetooth:discovery:started", "" );
    	}
    	else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals( action ))
    	{
    		ctx.dispatchStatusEventAsync( "bluetooth:discovery:finished", "" );
    	}

    }
   
}

// EOF
