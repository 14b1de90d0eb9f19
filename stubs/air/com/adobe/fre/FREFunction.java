// Stands in for the AIR runtime's Java interface, which can't be had here: the runtime calls each function by name.
package com.adobe.fre;

public interface FREFunction
{
	FREObject call( FREContext context, FREObject[] args );
}
