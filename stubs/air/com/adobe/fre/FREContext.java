// Stands in for the AIR runtime's Java interface, which can't be had here. The host that plays the
// runtime's part hands over the activity and takes the status events, in the order they are sent.
package com.adobe.fre;

import android.app.Activity;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public abstract class FREContext
{
	/** The AIR application's activity, as the host hands it to the runtime. */
	public static Activity activity = null;

	/** Every dispatched status event as "CODE LEVEL", for the host to take. */
	public static final BlockingQueue<String> events = new LinkedBlockingQueue<String>();

	public abstract Map<String, FREFunction> getFunctions();

	public abstract void dispose();

	public Activity getActivity()
	{
		return activity;
	}

	public void dispatchStatusEventAsync( String code, String level )
	{
		events.add( code + " " + level );
	}
}
