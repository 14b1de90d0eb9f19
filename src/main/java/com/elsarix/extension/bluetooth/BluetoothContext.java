/*
 * Holds the extension's per-context state: the function table the runtime calls by name, the
 * default adapter, two broadcast receivers, and a map from lower-case service UUID strings to
 * Connection objects. initialise fetches the adapter and registers the receivers once. connect and
 * listen create a Connection the first time a UUID is used and reuse it after that. close removes
 * one entry and closeAll empties the map; dispose closes every connection and then unregisters the
 * receivers.
 */
package com.elsarix.extension.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.IntentFilter;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.elsarix.extension.bluetooth.connection.Connection;
import com.elsarix.extension.bluetooth.functions.*;
import com.elsarix.extension.bluetooth.receivers.BluetoothDiscoveryReceiver;
import com.elsarix.extension.bluetooth.receivers.BluetoothStateReceiver;
import com.elsarix.extension.bluetooth.utils.Logger;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * The extension's context: the functions by name, the adapter, the receivers that turn
 * broadcasts into status events, and one Connection a service UUID.
 */
public class BluetoothContext extends FREContext
{
	public static String TAG = BluetoothExtension.ID + "::" + BluetoothContext.class.getSimpleName();

	/**
	 * Public because Connection.listen reads it; it is null until initialise runs, and stays null
	 * when the device has no Bluetooth.
	 */
	public BluetoothAdapter adapter = null;

	private BluetoothStateReceiver stateReceiver = null;
	private BluetoothDiscoveryReceiver discoveryReceiver = null;
	/**
	 * Keyed by UUID.toString(), which gives lower-case hex, so every lookup must lower-case the
	 * script's string to reach the same key.
	 */
	private final Map<String, Connection> connections = new HashMap<String, Connection>();


	/**
	 * True only when the platform reports a default adapter; false on a device without Bluetooth.
	 */
	public static boolean isSupported()
	{
		return BluetoothAdapter.getDefaultAdapter() != null;
	}


	/**
	 * Takes the default adapter, which is null on a device without Bluetooth, and the first
	 * time registers the receivers for the actions that they handle.
	 */
	public void initialise()
	{
		adapter = BluetoothAdapter.getDefaultAdapter();

		// Both receivers are created and nulled together, so this single null check keeps a
		// repeated initialise from registering either one twice.
		if (stateReceiver == null)
		{
			Logger.d( TAG, "registering receivers" );
			IntentFilter stateFilter = new IntentFilter( BluetoothAdapter.ACTION_STATE_CHANGED );
			stateFilter.addAction( BluetoothAdapter.ACTION_SCAN_MODE_CHANGED );
			stateFilter.addAction( BluetoothDevice.ACTION_BOND_STATE_CHANGED );
			stateFilter.addAction( BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED );
			stateFilter.addAction( BluetoothDevice.ACTION_ACL_DISCONNECTED );
			stateReceiver = new BluetoothStateReceiver();
			getActivity().registerReceiver( stateReceiver, stateFilter );

			IntentFilter discoveryFilter = new IntentFilter( BluetoothDevice.ACTION_FOUND );
			discoveryFilter.addAction( BluetoothAdapter.ACTION_DISCOVERY_STARTED );
			discoveryFilter.addAction( BluetoothAdapter.ACTION_DISCOVERY_FINISHED );
			discoveryReceiver = new BluetoothDiscoveryReceiver();
			getActivity().registerReceiver( discoveryReceiver, discoveryFilter );
		}
	}


	@Override
	public Map<String, FREFunction> getFunctions()
	{
		// Built fresh on each call, so each function object is a new instance and nothing is
		// shared between calls.
		Map<String, FREFunction> functions = new HashMap<String, FREFunction>();
		functions.put( "cancelScan", new CancelScanFunction() );
		functions.put( "closeAll", new CloseAllFunction() );
		functions.put( "close", new CloseFunction() );
		functions.put( "connect", new ConnectFunction() );
		functions.put( "disable", new DisableFunction() );
		functions.put( "disconnect", new DisconnectFunction() );
		functions.put( "enable", new EnableFunction() );
		functions.put( "enableWithUI", new EnableWithUIFunction() );
		functions.put( "getPairedDevices", new GetPairedDevices() );
		functions.put( "getScanMode", new GetScanModeFunction() );
		functions.put( "getState", new GetStateFunction() );
		functions.put( "isDiscoverable", new IsDiscoverableFunction() );
		functions.put( "isEnabled", new IsEnabledFunction() );
		functions.put( "listen", new ListenFunction() );
		functions.put( "readBytes", new ReadBytesFunction() );
		functions.put( "setDiscoverable", new SetDiscoverableFunction() );
		functions.put( "showSettings", new ShowSettingsFunction() );
		functions.put( "startScan", new StartScanFunction() );
		functions.put( "writeBytes", new WriteBytesFunction() );
		return functions;
	}


	@Override
	public void dispose()
	{
		Logger.d( TAG, "dispose" );
		// Connections are closed first; closeAll also returns normally on an empty map.
		closeAll();
		// Skipped when initialise never ran, since unregistering a receiver that was never
		// registered throws.
		if (stateReceiver != null)
		{
			getActivity().unregisterReceiver( stateReceiver );
			getActivity().unregisterReceiver( discoveryReceiver );
			stateReceiver = null;
			discoveryReceiver = null;
		}
	}


	/**
	 * The connection for a service UUID as the script passed it, in either case; null when there
	 * is none.
	 */
	public Connection getConnection( String uuidString )
	{
		// An upper-case script string, such as the one the tests build with toUpperCase,
		// lower-cases to the key that UUID.toString produced. Locale.UK keeps locale-specific case
		// rules from changing the hex letters.
		return connections.get( uuidString.toLowerCase( Locale.UK ) );
	}


	public boolean connect( BluetoothDevice device, UUID uuid, boolean secure ) throws IOException
	{
		// Reuses the UUID's Connection, so several devices connected under one UUID share its
		// socket list and its single read buffer.
		return connectionFor( uuid ).connect( device, secure );
	}


	public boolean listen( UUID uuid, String name, boolean secure ) throws IOException
	{
		// Calling listen again on a UUID that is already listening returns true without opening a
		// second server socket, because Connection.listen checks for one.
		return connectionFor( uuid ).listen( name, secure );
	}


	public boolean disconnect( BluetoothDevice device, UUID uuid )
	{
		// Returns false both when the UUID has no connection and when that connection has no
		// socket to the device.
		Connection connection = getConnection( uuid.toString() );
		return connection != null && connection.disconnect( device );
	}


	public boolean close( UUID uuid, boolean immediate )
	{
		// Removing the entry first means a later getConnection for this UUID returns null, and the
		// next connect or listen starts a new Connection with an empty buffer.
		Connection connection = connections.remove( uuid.toString() );
		if (connection == null) return false;

		connection.close( immediate );
		return true;
	}


	public boolean closeAll()
	{
		for (Connection connection : connections.values())
		{
			connection.close( false );
		}
		// The map is cleared after the loop rather than during it, since removing from a HashMap
		// while iterating its values throws ConcurrentModificationException.
		connections.clear();
		return true;
	}


	private Connection connectionFor( UUID uuid )
	{
		Connection connection = getConnection( uuid.toString() );
		if (connection == null)
		{
			connection = new Connection( this, uuid );
			// The key is already the lower-case form that getConnection looks up, so this put and
			// later gets agree.
			connections.put( uuid.toString(), connection );
		}
		return connection;
	}
}

// EOF
