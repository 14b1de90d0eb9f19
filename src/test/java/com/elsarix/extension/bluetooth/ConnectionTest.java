/*
 * Exercises connect, listen, writeBytes, readBytes, disconnect, close and closeAll end to end,
 * with RemoteDevices acting as the far side. Connects and reads run on Connection's background
 * threads, so their results are awaited as events with a time limit instead of being drained at
 * once. Argument errors are reported synchronously and are drained with events().
 */
package com.elsarix.extension.bluetooth;

import com.elsarix.extension.bluetooth.remote.RemoteDevices;

import org.junit.Test;

import java.util.Arrays;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ConnectionTest extends AirRuntime
{
	/**
	 * The fixed service UUID used by every test; its toString is lower-case, which matches the map
	 * key.
	 */
	private static final UUID SERIAL = UUID.fromString( "00001101-0000-1000-8000-00805f9b34fb" );
	private static final String DEVICE = "00:11:22:33:44:55";
	/**
	 * No name is set on this device, so escape(null) yields an empty name element.
	 */
	private static final String DEVICE_XML = "<device><name></name><address>" + DEVICE + "</address><bondState>10</bondState></device>";
	/**
	 * The detail is empty for connected, data:received and disconnected events alike, so one
	 * string matches all three.
	 */
	private static final String CONNECTION_XML = "<connection><uuid>" + SERIAL + "</uuid>" + DEVICE_XML + "<detail></detail></connection>";

	private void connect() throws InterruptedException
	{
		// The call returns true before the socket connects; only the connected event shows that
		// the connection worked.
		assertEquals( "true", call( "connect address=" + DEVICE + " " + SERIAL + " true" ).toString() );
		assertEquals( CONNECTION_XML, awaitEvent( "bluetooth:connection:connected" ) );
	}

	@Test
	public void connectsToADeviceInRangeOnly() throws Exception
	{
		connect();

		RemoteDevices.away( "66:77:88:99:AA:BB" );
		// This connect is insecure; it still returns true at once, and the failure arrives later
		// as a connect:error event carrying the device's address.
		assertEquals( "true", call( "connect address=66:77:88:99:AA:BB " + SERIAL + " false" ).toString() );
		assertTrue( awaitEvent( "bluetooth:connection:connect:error" ).contains( "<address>66:77:88:99:AA:BB</address>" ) );
	}

	@Test
	public void listensForDevices() throws Exception
	{
		assertEquals( "true", call( "listen " + SERIAL + " false" ).toString() );
		// An incoming device yields the same connected XML as an outgoing one, because both pass
		// through opened.
		RemoteDevices.accept( SERIAL, DEVICE );
		assertEquals( CONNECTION_XML, awaitEvent( "bluetooth:connection:connected" ) );
	}

	@Test
	public void sendsToTheConnectedDevice() throws Exception
	{
		connect();
		// An upper-case UUID still finds the connection, because getConnection lower-cases its
		// argument.
		assertEquals( "true", call( "writeBytes " + SERIAL.toString().toUpperCase() + " bytes=hello" ).toString() );
		assertEquals( "hello", RemoteDevices.received( SERIAL ) );

		// A UUID that never connected has no Connection, so the write returns false.
		assertEquals( "false", call( "writeBytes " + UUID.randomUUID() + " bytes=hello" ).toString() );
	}

	@Test
	public void keepsWhatArrivesUntilItIsRead() throws Exception
	{
		connect();
		RemoteDevices.send( SERIAL, "world" );
		// The event only signals that data arrived; the bytes stay in the buffer.
		assertEquals( CONNECTION_XML, awaitEvent( "bluetooth:connection:data:received" ) );
		assertEquals( "world", call( "readBytes " + SERIAL ).toString() );
		// Reading empties the buffer, so a second read straight after returns an empty string.
		assertEquals( "", call( "readBytes " + SERIAL ).toString() );
	}

	@Test
	public void disconnectsFromEitherSide() throws Exception
	{
		connect();
		assertEquals( "true", call( "disconnect address=" + DEVICE + " " + SERIAL ).toString() );
		assertEquals( CONNECTION_XML, awaitEvent( "bluetooth:connection:disconnected" ) );
		// The socket was removed from the list when it ended, so a second disconnect finds no
		// match and returns false.
		assertEquals( "false", call( "disconnect address=" + DEVICE + " " + SERIAL ).toString() );

		connect();
		// When the remote side ends the connection, the read thread stops and calls ended, which
		// sends the same disconnected event.
		RemoteDevices.hangup( SERIAL );
		assertEquals( CONNECTION_XML, awaitEvent( "bluetooth:connection:disconnected" ) );
	}

	@Test
	public void closedConnectionsAreGone() throws Exception
	{
		connect();
		assertEquals( "true", call( "close " + SERIAL + " true" ).toString() );
		assertEquals( CONNECTION_XML, awaitEvent( "bluetooth:connection:disconnected" ) );
		// close removed the UUID's Connection, so readBytes returns null and a second close
		// returns false.
		assertNull( call( "readBytes " + SERIAL ) );
		assertEquals( "false", call( "close " + SERIAL + " true" ).toString() );

		connect();
		call( "listen " + SERIAL + " true" );
		// closeAll also closes the server socket opened by listen and empties the map, so
		// writeBytes then has no connection to use.
		assertEquals( "true", call( "closeAll" ).toString() );
		assertEquals( CONNECTION_XML, awaitEvent( "bluetooth:connection:disconnected" ) );
		assertEquals( "false", call( "writeBytes " + SERIAL + " bytes=hello" ).toString() );
	}

	@Test
	public void badArgumentsGiveErrorEvents()
	{
		// With no device, connectionToXML leaves out the device element.
		String noDevice = "<connection><uuid>nope</uuid><detail>invalid:uuid</detail></connection>";
		assertEquals( "false", call( "connect address=" + DEVICE + " nope true" ).toString() );
		assertEquals( Arrays.asList( "bluetooth:connection:connect:error " + noDevice ), events() );
		assertEquals( "false", call( "listen nope true" ).toString() );
		assertEquals( Arrays.asList( "bluetooth:connection:listen:error " + noDevice ), events() );
		assertEquals( "false", call( "close nope true" ).toString() );
		assertEquals( Arrays.asList( "bluetooth:connection:close:error " + noDevice ), events() );
		assertEquals( "false", call( "disconnect address=" + DEVICE + " nope" ).toString() );
		// Unlike the other calls, disconnect's error level is the bare code, not connection XML.
		assertEquals( Arrays.asList( "bluetooth:connection:disconnect:error invalid:uuid" ), events() );

		// a missing argument is reported, then so is the UUID that it leaves empty
		assertEquals( "false", call( "connect address=" + DEVICE ).toString() );
		// The missing UUID is reported twice: first as bad parameters, then as an empty, invalid
		// UUID.
		assertEquals( Arrays.asList( "bluetooth:connection:connect:error <connection><uuid></uuid><detail>invalid:parameters</detail></connection>",
				"bluetooth:connection:connect:error <connection><uuid></uuid><detail>invalid:uuid</detail></connection>" ), events() );

		// a malformed address fails the connect itself
		assertNull( call( "connect address=nope " + SERIAL + " true" ) );
		// Here the call returns null, and the error detail is unknown rather than invalid:uuid.
		assertEquals( Arrays.asList( "bluetooth:connection:connect:error <connection><uuid>" + SERIAL + "</uuid><detail>unknown</detail></connection>" ), events() );
	}
}
