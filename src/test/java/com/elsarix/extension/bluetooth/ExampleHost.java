/*
 * Runs a command-line host over the same AirRuntime fixture. main runs the host test through
 * JUnit; the test reads calls one per line, passes plain lines to the extension's functions and
 * prints their results, and treats lines starting with "!" as actions by Android or a remote
 * device. After every line, settle prints the events and started activities that resulted,
 * including events that background threads post later.
 */
package com.elsarix.extension.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.elsarix.extension.bluetooth.remote.RemoteDevices;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The example host: plays the AIR runtime (see AirRuntime) and reads calls, one a line, from the
 * file named as its argument or from standard input. README.md gives the format.
 */
public class ExampleHost extends AirRuntime
{
	/**
	 * Six two-digit hex groups joined by colons, as in 00:11:22:33:44:55.
	 */
	private static final String ADDRESS = "[0-9A-Fa-f]{2}(:[0-9A-Fa-f]{2}){5}";

	public static void main( String[] args )
	{
		// JUnit constructs the test class itself, so the file name reaches host through a system
		// property.
		if (args.length > 0) System.setProperty( "example.calls", args[0] );
		Result result = JUnitCore.runClasses( ExampleHost.class );
		for (Failure failure : result.getFailures()) System.err.println( failure.getTrace() );
		// The exit status is 0 only when the host test passed.
		System.exit( result.wasSuccessful() ? 0 : 1 );
	}

	@Test
	public void host() throws Exception
	{
		String file = System.getProperty( "example.calls" );
		BufferedReader in = new BufferedReader( file == null ? new InputStreamReader( System.in, StandardCharsets.UTF_8 ) : new FileReader( file, StandardCharsets.UTF_8 ) );
		for (String line; (line = in.readLine()) != null; )
		{
			String[] words = line.trim().split( "\\s+" );
			// A blank line splits into a single empty word; such lines and lines starting with "#"
			// are skipped.
			if (words[0].isEmpty() || words[0].startsWith( "#" )) continue;
			try
			{
				if (words[0].startsWith( "!" )) android( words );
				else System.out.println( words[0] + " -> " + result( words ) );
			}
			catch (Exception e)
			{
				// An exception on one line is printed, and the loop goes on to the next line.
				System.out.println( words[0] + " failed: " + e );
			}
			settle();
		}
	}

	private String result( String[] words )
	{
		if (!context.getFunctions().containsKey( words[0] )) return "unknown function";
		FREObject result = call( String.join( " ", words ) );
		// Non-array results print through String.valueOf, so a null result prints as "null".
		if (!(result instanceof FREArray)) return String.valueOf( result );

		FREArray array = (FREArray) result;
		StringBuilder text = new StringBuilder( "array of " + array.getLength() );
		for (int i = 0; i < array.getLength(); i++) text.append( "\n  " ).append( array.getObjectAt( i ) );
		return text.toString();
	}

	/** What Android or a remote device would do. */
	private void android( String[] words ) throws Exception
	{
		switch (words[0])
		{
			case "!broadcast":
				Intent intent = new Intent( words[1] );
				for (int i = 2; i < words.length; i++)
				{
					// Each extra is written KEY=VALUE and is split at the first "=".
					String key = words[i].substring( 0, words[i].indexOf( '=' ) );
					String value = words[i].substring( key.length() + 1 );
					// Whole numbers become int extras, address-shaped values become devices, and
					// anything else becomes a string extra.
					if (value.matches( "-?\\d+" )) intent.putExtra( key, Integer.parseInt( value ) );
					else if (value.matches( ADDRESS + "(/.*)?" )) intent.putExtra( key, device( value ) );
					else intent.putExtra( key, value );
				}
				activity.sendBroadcast( intent );
				break;
			case "!paired":
				Set<BluetoothDevice> paired = new HashSet<BluetoothDevice>();
				for (int i = 1; i < words.length; i++) paired.add( device( words[i] ) );
				// Each paired device is marked bonded before the adapter reports the set.
				for (BluetoothDevice device : paired) shadowOf( device ).setBondState( BluetoothDevice.BOND_BONDED );
				shadowOf( BluetoothAdapter.getDefaultAdapter() ).setBondedDevices( paired );
				break;
			case "!unsupported": ShadowBluetoothAdapter.setIsBluetoothSupported( false ); break;
			case "!accept": RemoteDevices.accept( UUID.fromString( words[1] ), words[2] ); break;
			case "!send": RemoteDevices.send( UUID.fromString( words[1] ), words[2] ); break;
			case "!received": System.out.println( "received " + RemoteDevices.received( UUID.fromString( words[1] ) ) ); break;
			case "!hangup": RemoteDevices.hangup( UUID.fromString( words[1] ) ); break;
			case "!away": RemoteDevices.away( words[1] ); break;
			default: System.out.println( words[0] + ": no such line" );
		}
	}

	/** ADDRESS or ADDRESS/NAME as a remote device. */
	private BluetoothDevice device( String word )
	{
		// Splitting at most once keeps any "/" inside the name.
		String[] parts = word.split( "/", 2 );
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice( parts[0] );
		if (parts.length > 1) shadowOf( device ).setName( parts[1] );
		return device;
	}

	/** Prints what the line started: the activities, and the events, also those of background threads. */
	private void settle() throws InterruptedException
	{
		for (String event : events()) System.out.println( "event " + event );
		// Keeps polling until 300 ms pass with no new event, to catch events from the connect,
		// read and listen threads.
		for (String event; (event = FREContext.events.poll( 300, TimeUnit.MILLISECONDS )) != null; )
		{
			System.out.println( "event " + event );
		}
		// Drains every activity started during the line and prints it with its extras as key=value
		// pairs.
		for (Intent started; (started = shadowOf( activity ).getNextStartedActivity()) != null; )
		{
			StringBuilder text = new StringBuilder( "activity " + started.getAction() );
			Bundle extras = started.getExtras();
			if (extras != null) for (String key : extras.keySet()) text.append( " " ).append( key ).append( "=" ).append( extras.get( key ) );
			System.out.println( text );
		}
	}
}
