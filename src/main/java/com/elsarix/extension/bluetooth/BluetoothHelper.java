/*
 * Builds the small XML strings and colon-separated codes that reach the script side as event
 * levels and return values. Text fields pass through escape, and state or scan-mode values it does
 * not know map to an unknown code rather than failing.
 */
package com.elsarix.extension.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;

/**
 * Turns devices, connections, adapter states and scan modes into the strings that the events and
 * functions hand to the script side.
 */
public class BluetoothHelper
{
	public static String deviceToXML( BluetoothDevice device, BluetoothClass bluetoothClass )
	{
		// A broadcast without a device extra still yields a well-formed, empty element.
		if (device == null) return "<device/>";

		StringBuilder xml = new StringBuilder( "<device>" );
		xml.append( "<name>" ).append( escape( device.getName() ) ).append( "</name>" );
		xml.append( "<address>" ).append( device.getAddress() ).append( "</address>" );
		xml.append( "<bondState>" ).append( device.getBondState() ).append( "</bondState>" );
		// Omitted when null, as happens when connectionToXML nests a device.
		if (bluetoothClass != null)
		{
			xml.append( "<class>" ).append( bluetoothClass.getDeviceClass() ).append( "</class>" );
		}
		return xml.append( "</device>" ).toString();
	}


	public static String connectionToXML( String uuidString, BluetoothDevice device, String detail )
	{
		StringBuilder xml = new StringBuilder( "<connection>" );
		xml.append( "<uuid>" ).append( escape( uuidString ) ).append( "</uuid>" );
		// Left out for connections that have no device, such as argument errors that only know the
		// UUID string.
		if (device != null)
		{
			xml.append( deviceToXML( device, null ) );
		}
		xml.append( "<detail>" ).append( escape( detail ) ).append( "</detail>" );
		return xml.append( "</connection>" ).toString();
	}


	public static String getStateString( int state )
	{
		switch (state)
		{
			case BluetoothAdapter.STATE_OFF: return "state:off";
			case BluetoothAdapter.STATE_TURNING_ON: return "state:turning:on";
			case BluetoothAdapter.STATE_ON: return "state:on";
			case BluetoothAdapter.STATE_TURNING_OFF: return "state:turning:off";
			default: return "state:unknown";
		}
	}


	public static String getScanModeString( int scanMode )
	{
		switch (scanMode)
		{
			case BluetoothAdapter.SCAN_MODE_NONE: return "scan:mode:none";
			case BluetoothAdapter.SCAN_MODE_CONNECTABLE: return "scan:mode:connectable";
			case BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE: return "scan:mode:connectable:discoverable";
			default: return "scan:mode:unknown";
		}
	}


	private static String escape( String text )
	{
		if (text == null) return "";
		// Ampersands are replaced first; otherwise the "&" introduced for "<" would turn into
		// "&amp;lt;". For example, the name "Head & Set" becomes "Head &amp; Set".
		return text.replace( "&", "&amp;" ).replace( "<", "&lt;" ).replace( ">", "&gt;" );
	}
}

// EOF
