/*
 * Translates Android adapter and device state broadcasts into status events on the static
 * BluetoothExtension.context. Adapter state and scan mode changes carry a string from
 * BluetoothHelper, and a completed bond carries the device as XML. Bonding start and ACL
 * disconnect events carry empty payloads. Actions it does not test for are ignored.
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

public class BluetoothStateReceiver extends BroadcastReceiver
{		
	public static String TAG = BluetoothExtension.ID + "::" + BluetoothStateReceiver.class.getSimpleName();
	

    @Override
    public void onReceive( Context context, Intent intent ) 
    {
		String action = intent.getAction();
		Log.d( TAG, String.format( Locale.UK, "%s", action ) );
		BluetoothContext ctx = BluetoothExtension.context;
    	
    	if (BluetoothAdapter.ACTION_STATE_CHANGED.equals( action ))
    	{
    		// A missing extra falls back to BluetoothAdapter.ERROR, which getStateString then
    		// receives like any other value.
    		final int state = intent.getIntExtra( BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR );
    		ctx.dispatchStatusEventAsync( "bluetooth:state:changed", BluetoothHelper.getStateString( state ));
    	}
    	else if (BluetoothAdapter.ACTION_SCAN_MODE_CHANGED.equals( action ))
    	{
    		final int state = intent.getIntExtra( BluetoothAdapter.EXTRA_SCAN_MODE, BluetoothAdapter.ERROR );
    		ctx.dispatchStatusEventAsync( "bluetooth:scan:mode:changed", BluetoothHelper.getScanModeString( state ));
    	}
    	else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals( action ))
    	{
    		// The default of -1 matches no case, so a missing bond state dispatches nothing.
    		// BOND_NONE, sent when bonding fails or a bond is removed, is also dropped by the
    		// switch.
    		final int state = intent.getIntExtra( BluetoothDevice.EXTRA_BOND_STATE, -1 );
    		switch (state)
    		{
    			case BluetoothDevice.BOND_BONDING: ctx.dispatchStatusEventAsync( "bluetooth:device:bonding", ""); break;
    			case BluetoothDevice.BOND_BONDED: {
    	    		BluetoothDevice device = intent.getParcelableExtra( BluetoothDevice.EXTRA_DEVICE );
    	    		BluetoothClass  bt = intent.getParcelableExtra( BluetoothDevice.EXTRA_CLASS );
    	    		
    	    		ctx.dispatchStatusEventAsync( "bluetooth:device:bonded", 
													BluetoothHelper.deviceToXML( device, bt ));
    			} break;
    		}
    	}
    	else if (BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED.equals( action ))
    	{
    		// The ACL events send no device details, so listeners cannot tell from the event alone
    		// which device is involved.
    		ctx.dispatchStatusEventAsync( "bluetooth:device:disconnect:requested", "" );
    	}
    	else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals( action ))
    	{
    		ctx.dispatchStatusEventAsync( "bluetooth:device:disconnected", "" );
    	}
    	
    }
    
}

// EOF
