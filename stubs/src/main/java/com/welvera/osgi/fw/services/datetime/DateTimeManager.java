/* Stand-in for the maker's framework API, written from how the activity logger bundle calls it. */
package com.welvera.osgi.fw.services.datetime;

public interface DateTimeManager
{
	boolean getNtpServerState();
}
