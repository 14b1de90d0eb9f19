/*
 * Drives the adapter-facing functions and broadcast handling through AirRuntime against
 * Robolectric's shadow adapter. It checks return values, the system activities that get started,
 * and the events each broadcast produces. Each test changes the shadow's state, then calls
 * functions by name or sends a broadcast, and compares the events drained after the main looper
 * has run. An event comes back as its code and level joined by one space, so an event with an
 * empty level ends in a trailing space.
 */
package com.elsarix.extension.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.provider.Settings;

import com.adobe.fre.FREArray;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class AdapterTest extends AirRuntime
{
	private static final String HEADSET = "00:11:22:33:44:55";
	/**
	 * The name passes through escape, so "&" appears as "&amp;", and no class element is present.
	 */
	private static final String HEADSET_XML = "<device><name>Head &amp; Set</name><address>" + HEADSET + "</address><bondState>10</bondState></device>";

	private ShadowBluetoothAdapter adapter()
	{
		return shadowOf( BluetoothAdapter.getDefaultAdapter() );
	}

	private BluetoothDevice headset()
	{
		// Robolectric returns a device for any valid address; the name is set on its shadow so the
		// XML has text that needs escaping.
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice( HEADSET );
		shadowOf( device ).setName( "Head & Set" );
		return device;
	}

	private List<String> broadcast( Intent intent )
	{
		activity.sendBroadcast( intent );
		return events();
	}

	@Test
	public void statusFollowsTheAdapterOffThenOn()
	{
		adapter().setEnabled( false );
		// The four results are joined in order: isEnabled, getState, getScanMode and
		// isDiscoverable. Discoverable is true only in connectable-discoverable mode; the third
		// check shows that plain connectable gives false.
		assertEquals( "false|state:off|scan:mode:none|false", status() );

		adapter().setEnabled( true );
		adapter().setScanMode( BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE );
		assertEquals( "true|state:on|scan:mode:connectable:discoverable|true", status() );

		adapter().setScanMode( BluetoothAdapter.SCAN_MODE_CONNECTABLE );
		assertEquals( "true|state:on|scan:mode:connectable|false", status() );
	}

	private String status()
	{
		return call( "isEnabled" ) + "|" + call( "getState" ) + "|" + call( "getScanMode" ) + "|" + call( "isDiscoverable" );
	}

	@Test
	public void enableTurnsItOnOnceAndDisableOff()
	{
		assertEquals( "true", call( "enable" ).toString() );
		assertEquals( "state:on", call( "getState" ).toString() );
		// A second enable, on an adapter that is already on, returns false.
		assertEquals( "false", call( "enable" ).toString() );
		assertEquals( "true", call( "disable" ).toString() );
		assertEquals( "false", call( "isEnabled" ).toString() );
	}

	@Test
	public void theUserIsAskedThroughSystemScreens()
	{
		assertEquals( "true", call( "enableWithUI" ).toString() );
		IntentForResult enable = shadowOf( activity ).getNextStartedActivityForResult();
		assertEquals( BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction() );
		// The enable request goes through startActivityForResult with this fixed request code.
		assertEquals( 55033, enable.requestCode );
		// The same start is also taken off the plain started list, so the next read there sees the
		// discoverable request.
		shadowOf( activity ).getNextStartedActivity();

		assertEquals( "true", call( "setDiscoverable true 120" ).toString() );
		Intent discoverable = shadowOf( activity ).getNextStartedActivity();
		assertEquals( BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, discoverable.getAction() );
		assertEquals( 120, discoverable.getIntExtra( BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 0 ) );

		assertEquals( "true", call( "setDiscoverable false 120" ).toString() );
		// Turning discoverability off returns true but asks the user nothing.
		assertNull( shadowOf( activity ).getNextStartedActivity() );

		assertEquals( "true", call( "showSettings" ).toString() );
		assertEquals( Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf( activity ).getNextStartedActivity().getAction() );

		adapter().setEnabled( true );
		// With the adapter already on, enableWithUI returns false.
		assertEquals( "false", call( "enableWithUI" ).toString() );
	}

	@Test
	public void discoveryRunsOnlyWhileOnAndReportsWhatItFinds()
	{
		// The adapter is off at this point, so both scan calls fail.
		assertEquals( "false", call( "startScan" ).toString() );
		assertEquals( "false", call( "cancelScan" ).toString() );

		adapter().setEnabled( true );
		assertEquals( "true", call( "startScan" ).toString() );
		// Discovery broadcasts carry no data, so the level is empty.
		assertEquals( Arrays.asList( "bluetooth:discovery:started " ), broadcast( new Intent( BluetoothAdapter.ACTION_DISCOVERY_STARTED ) ) );
		assertEquals( Arrays.asList( "bluetooth:device:found " + HEADSET_XML ),
				broadcast( new Intent( BluetoothDevice.ACTION_FOUND ).putExtra( BluetoothDevice.EXTRA_DEVICE, headset() ) ) );
		assertEquals( "true", call( "cancelScan" ).toString() );
		assertEquals( Arrays.asList( "bluetooth:discovery:finished " ), broadcast( new Intent( BluetoothAdapter.ACTION_DISCOVERY_FINISHED ) ) );
	}

	@Test
	public void pairedDevicesAreOneXmlStringEach()
	{
		assertEquals( 0, ((FREArray) call( "getPairedDevices" )).getLength() );

		adapter().setBondedDevices( new HashSet<BluetoothDevice>( Collections.singleton( headset() ) ) );
		FREArray paired = (FREArray) call( "getPairedDevices" );
		assertEquals( 1, paired.getLength() );
		assertEquals( HEADSET_XML, paired.getObjectAt( 0 ).toString() );
	}

	@Test
	public void adapterAndDeviceBroadcastsBecomeEvents()
	{
		// The receivers exist only once initialise has run, so a function call comes before the
		// first broadcast.
		call( "isEnabled" );
		assertEquals( Arrays.asList( "bluetooth:state:changed state:turning:on" ),
				broadcast( new Intent( BluetoothAdapter.ACTION_STATE_CHANGED ).putExtra( BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_TURNING_ON ) ) );
		assertEquals( Arrays.asList( "bluetooth:scan:mode:changed scan:mode:connectable" ),
				broadcast( new Intent( BluetoothAdapter.ACTION_SCAN_MODE_CHANGED ).putExtra( BluetoothAdapter.EXTRA_SCAN_MODE, BluetoothAdapter.SCAN_MODE_CONNECTABLE ) ) );
		// Bonding without a device extra gives an empty level, while bonded carries the device's
		// XML.
		assertEquals( Arrays.asList( "bluetooth:device:bonding " ),
				broadcast( new Intent( BluetoothDevice.ACTION_BOND_STATE_CHANGED ).putExtra( BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDING ) ) );
		assertEquals( Arrays.asList( "bluetooth:device:bonded " + HEADSET_XML ),
				broadcast( new Intent( BluetoothDevice.ACTION_BOND_STATE_CHANGED ).putExtra( BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED )
						.putExtra( BluetoothDevice.EXTRA_DEVICE, headset() ) ) );
		assertEquals( Arrays.asList( "bluetooth:device:disconnect:requested " ), broadcast( new Intent( BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED ) ) );
		assertEquals( Arrays.asList( "bluetooth:device:disconnected " ), broadcast( new Intent( BluetoothDevice.ACTION_ACL_DISCONNECTED ) ) );
	}

	@Test
	public void brokenBroadcastsAndArgumentsAreHandled()
	{
		call( "isEnabled" );
		// no state or an unknown one, an unbonded bond state, a found device without its extra
		assertEquals( Arrays.asList( "bluetooth:state:changed state:unknown" ), broadcast( new Intent( BluetoothAdapter.ACTION_STATE_CHANGED ) ) );
		assertEquals( Arrays.asList( "bluetooth:scan:mode:changed scan:mode:unknown" ),
				broadcast( new Intent( BluetoothAdapter.ACTION_SCAN_MODE_CHANGED ).putExtra( BluetoothAdapter.EXTRA_SCAN_MODE, 99 ) ) );
		// BOND_NONE sends no event at all.
		assertEquals( Collections.emptyList(),
				broadcast( new Intent( BluetoothDevice.ACTION_BOND_STATE_CHANGED ).putExtra( BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE ) ) );
		// This is deviceToXML's null branch: a found broadcast without its device extra yields an
		// empty device element.
		assertEquals( Arrays.asList( "bluetooth:device:found <device/>" ), broadcast( new Intent( BluetoothDevice.ACTION_FOUND ) ) );

		// a mistyped or missing argument: null, and nothing asked of the user
		assertNull( call( "setDiscoverable 120 true" ) );
		// Too few arguments also return null, and neither bad call starts an activity.
		assertNull( call( "setDiscoverable true" ) );
		assertNull( shadowOf( activity ).getNextStartedActivity() );
	}

	@Test
	public void aDeviceWithoutBluetoothSaysSo()
	{
		// From here on the default adapter is null, so isSupported is false for the rest of this
		// test.
		ShadowBluetoothAdapter.setIsBluetoothSupported( false );

		assertEquals( "false|state:not:available|scan:mode:none|false", status() );
		// The four status calls leave exactly one not:supported event between them.
		assertEquals( Arrays.asList( "bluetooth:not:supported " ), events() );
		for (String function : Arrays.asList( "enable", "disable", "startScan", "cancelScan", "setDiscoverable true 120", "showSettings" ))
		{
			// The function name serves as the assertion message, so a failure shows which call
			// returned something other than false.
			assertEquals( function, "false", call( function ).toString() );
			assertEquals( function, Arrays.asList( "bluetooth:not:supported " ), events() );
		}
		assertEquals( "false", call( "enableWithUI" ).toString() );
		// enableWithUI fails as well and starts no activity.
		assertNull( shadowOf( activity ).getNextStartedActivity() );
	}
}
