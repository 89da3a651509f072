/* Stand-in for the maker's framework API, written from how the activity logger bundle calls it. */
package com.welvera.osgi.fw.update;

public enum UpdateMode
{
	NEVER, ON_DEMAND, AUTOMATIC
}
