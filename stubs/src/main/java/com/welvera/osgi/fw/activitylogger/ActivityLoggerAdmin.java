/* Stand-in for the maker's framework API, written from how the activity logger bundle calls it. */
package com.welvera.osgi.fw.activitylogger;

import java.util.Collection;

public interface ActivityLoggerAdmin
{
	Collection<ActivityItem> get(String filter);
}
