package com.elsarix.extension.bluetooth;

import android.app.Activity;

import com.adobe.fre.FREByteArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Does the AIR runtime's part for the example host and the tests: hands the extension an
 * activity, creates its context, calls its functions by name and takes its status events.
 */
@RunWith( RobolectricTestRunner.class )
public abstract class AirRuntime
{
	protected Activity activity;
	protected BluetoothExtension extension;
	protected FREContext context;

	@Before
	public void start()
	{
		activity = Robolectric.buildActivity( Activity.class ).setup().get();
		FREContext.activity = activity;
		FREContext.events.clear();
		extension = new BluetoothExtension();
		extension.initialize();
		context = extension.createContext( "" );
	}

	@After
	public void stop()
	{
		context.dispose();
		extension.dispose();
	}

	/**
	 * Calls a function as "NAME ARG...": true or false a Boolean, digits an int, address=ADDRESS an
	 * object with that address, bytes=TEXT a ByteArray of the text, else a String.
	 */
	protected FREObject call( String line )
	{
		String[] words = line.split( " " );
		FREObject[] args = new FREObject[words.length - 1];
		for (int i = 1; i < words.length; i++) args[i - 1] = argument( words[i] );
		return context.getFunctions().get( words[0] ).call( context, args );
	}

	private static FREObject argument( String word )
	{
		if (word.equals( "true" ) || word.equals( "false" )) return FREObject.newObject( Boolean.parseBoolean( word ) );
		if (word.matches( "\\d+" )) return FREObject.newObject( Integer.parseInt( word ) );
		if (word.startsWith( "address=" ))
		{
			FREObject object = FREObject.newObject( "Object", null );
			object.setProperty( "address", FREObject.newObject( word.substring( 8 ) ) );
			return object;
		}
		if (word.startsWith( "bytes=" ))
		{
			byte[] bytes = word.substring( 6 ).getBytes( StandardCharsets.UTF_8 );
			FREByteArray array = FREByteArray.newByteArray();
			array.setProperty( "length", FREObject.newObject( bytes.length ) );
			array.acquire();
			array.getBytes().put( bytes );
			array.release();
			return array;
		}
		return FREObject.newObject( word );
	}

	/** Lets Android's main thread run, then takes the events sent so far. */
	protected List<String> events()
	{
		shadowOf( activity.getMainLooper() ).idle();
		List<String> events = new ArrayList<String>();
		FREContext.events.drainTo( events );
		return events;
	}

	/** Waits for a background thread's event with that code and returns its level. */
	protected String awaitEvent( String code ) throws InterruptedException
	{
		for (String event; (event = FREContext.events.poll( 5, TimeUnit.SECONDS )) != null; )
		{
			if (event.startsWith( code + " " )) return event.substring( code.length() + 1 );
		}
		fail( "no event " + code );
		return null;
	}
}
