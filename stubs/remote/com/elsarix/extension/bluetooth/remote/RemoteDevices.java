// A stand-in for the remote Bluetooth devices, for the tests and the example host: custom shadows over
// Robolectric's own record the sockets and server sockets that the project opens, by UUID, and play the
// remote end of them (Robolectric's sockets are piped streams).
package com.elsarix.extension.bluetooth.remote;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

public class RemoteDevices
{
	private static final Map<UUID, List<BluetoothSocket>> sockets = new HashMap<>();
	private static final Map<UUID, BluetoothServerSocket> servers = new HashMap<>();
	private static final Set<String> away = new HashSet<>();

	/** The device connects to the project's listening UUID. */
	public static synchronized void accept( UUID uuid, String address ) throws IOException
	{
		BluetoothServerSocket server = servers.get( uuid );
		if (server == null) throw new IOException( "nothing listens on " + uuid );
		record( uuid, shadowOf( server ).deviceConnected( BluetoothAdapter.getDefaultAdapter().getRemoteDevice( address ) ) );
	}

	/** The device last connected on the UUID sends the text. */
	public static void send( UUID uuid, String text ) throws IOException
	{
		shadowOf( last( uuid ) ).getInputStreamFeeder().write( text.getBytes( StandardCharsets.UTF_8 ) );
	}

	/** What the device last connected on the UUID has received from the project so far. */
	public static String received( UUID uuid ) throws IOException
	{
		InputStream sink = shadowOf( last( uuid ) ).getOutputStreamSink();
		byte[] bytes = new byte[sink.available()];
		sink.read( bytes );
		return new String( bytes, StandardCharsets.UTF_8 );
	}

	/** The device last connected on the UUID closes its end. */
	public static void hangup( UUID uuid ) throws IOException
	{
		shadowOf( last( uuid ) ).getInputStreamFeeder().close();
	}

	/** The device is out of range: connecting to it fails. */
	public static synchronized void away( String address )
	{
		away.add( address );
	}

	private static synchronized BluetoothSocket last( UUID uuid ) throws IOException
	{
		List<BluetoothSocket> list = sockets.get( uuid );
		if (list == null) throw new IOException( "no device on " + uuid );
		return list.get( list.size() - 1 );
	}

	private static synchronized BluetoothSocket record( UUID uuid, BluetoothSocket socket )
	{
		sockets.computeIfAbsent( uuid, key -> new ArrayList<>() ).add( socket );
		return socket;
	}

	private static synchronized BluetoothServerSocket listening( UUID uuid, BluetoothServerSocket server )
	{
		servers.put( uuid, server );
		return server;
	}

	private static synchronized void clear()
	{
		sockets.clear();
		servers.clear();
		away.clear();
	}

	@Implements( BluetoothDevice.class )
	public static class Device extends ShadowBluetoothDevice
	{
		@RealObject private BluetoothDevice device;

		@Implementation
		@Override
		protected BluetoothSocket createRfcommSocketToServiceRecord( UUID uuid ) throws IOException
		{
			return createInsecureRfcommSocketToServiceRecord( uuid );
		}

		/** A socket of its own for each call, where Robolectric's own shares one. */
		@Implementation
		protected BluetoothSocket createInsecureRfcommSocketToServiceRecord( UUID uuid ) throws IOException
		{
			BluetoothSocket socket = ReflectionHelpers.callStaticMethod( ShadowBluetoothSocket.class, "create",
					ClassParameter.from( BluetoothDevice.class, device ) );
			synchronized (RemoteDevices.class)
			{
				if (away.contains( device.getAddress() ))
				{
					shadowOf( socket ).setConnectException( new IOException( "device out of range" ) );
					socket.close();
				}
			}
			return record( uuid, socket );
		}

		@Resetter
		public static void reset()
		{
			ShadowBluetoothDevice.reset();
			clear();
		}
	}

	@Implements( BluetoothAdapter.class )
	public static class Adapter extends ShadowBluetoothAdapter
	{
		@Implementation
		@Override
		protected BluetoothServerSocket listenUsingRfcommWithServiceRecord( String name, UUID uuid ) throws IOException
		{
			return listening( uuid, super.listenUsingRfcommWithServiceRecord( name, uuid ) );
		}

		@Implementation
		@Override
		protected BluetoothServerSocket listenUsingInsecureRfcommWithServiceRecord( String name, UUID uuid )
		{
			return listening( uuid, super.listenUsingInsecureRfcommWithServiceRecord( name, uuid ) );
		}

		@Resetter
		public static void reset()
		{
			ShadowBluetoothAdapter.reset();
			clear();
		}
	}
}
