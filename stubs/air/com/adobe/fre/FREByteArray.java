// Stands in for the AIR runtime's Java interface, which can't be had here: an ActionScript ByteArray.
// Setting its property "length" sizes it; its bytes can be read and written between acquire and release.
package com.adobe.fre;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class FREByteArray extends FREObject
{
	private byte[] bytes = new byte[0];
	private ByteBuffer acquired = null;

	private FREByteArray()
	{
		super( null );
	}

	public static FREByteArray newByteArray()
	{
		return new FREByteArray();
	}

	@Override
	public void setProperty( String name, FREObject value )
	{
		if ("length".equals( name ))
			bytes = Arrays.copyOf( bytes, value.getAsInt() );
		else
			super.setProperty( name, value );
	}

	public void acquire()
	{
		acquired = ByteBuffer.wrap( bytes );
	}

	public ByteBuffer getBytes()
	{
		if (acquired == null) throw new IllegalStateException( "ByteArray is not acquired" );
		return acquired;
	}

	public long getLength()
	{
		if (acquired == null) throw new IllegalStateException( "ByteArray is not acquired" );
		return bytes.length;
	}

	public void release()
	{
		acquired = null;
	}

	@Override
	public String toString()
	{
		return new String( bytes, StandardCharsets.UTF_8 );
	}
}
