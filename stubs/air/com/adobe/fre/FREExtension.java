// Stands in for the AIR runtime's Java interface, which can't be had here: the runtime loads the extension through it.
package com.adobe.fre;

public interface FREExtension
{
	void initialize();

	FREContext createContext( String type );

	void dispose();
}
