// Stands in for the AIR runtime's Java interface, which can't be had here: an ActionScript value
// (a Boolean, an int, a String or a plain Object with properties). A read of the wrong type throws.
package com.adobe.fre;

import java.util.HashMap;
import java.util.Map;

public class FREObject
{
	private final Object value;
	private final Map<String, FREObject> properties = new HashMap<String, FREObject>();

	protected FREObject( Object value )
	{
		this.value = value;
	}

	public static FREObject newObject( boolean value )
	{
		return new FREObject( value );
	}

	public static FREObject newObject( int value )
	{
		return new FREObject( value );
	}

	public static FREObject newObject( String value )
	{
		return new FREObject( value );
	}

	public static FREObject newObject( String className, FREObject[] constructorArgs )
	{
		return new FREObject( null );
	}

	public String getAsString()
	{
		return as( String.class );
	}

	public boolean getAsBool()
	{
		return as( Boolean.class );
	}

	public int getAsInt()
	{
		return as( Integer.class );
	}

	public FREObject getProperty( String name )
	{
		return properties.get( name );
	}

	public void setProperty( String name, FREObject value )
	{
		properties.put( name, value );
	}

	private <T> T as( Class<T> type )
	{
		if (!type.isInstance( value ))
			throw new IllegalStateException( "type mismatch: " + value + " is not a " + type.getSimpleName() );
		return type.cast( value );
	}

	@Override
	public String toString()
	{
		return String.valueOf( value );
	}
}
