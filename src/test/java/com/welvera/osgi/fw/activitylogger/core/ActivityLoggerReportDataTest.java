/*
 * Checks naming from the description map: the file name ignores the filter, while the display name
 * takes a non-empty displayname, else the filter plus ".activities.log", else
 * "nofilter.activities.log".
 */
package com.welvera.osgi.fw.activitylogger.core;

import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class ActivityLoggerReportDataTest
{
	@Test
	public void namesComeFromDisplayNameElseFilterElseNofilter()
	{
		Map<String, String> description = new HashMap<>();
		description.put("filter", "error");
		description.put("displayname", "mine.log");
		ActivityLoggerReportData data = new ActivityLoggerReportData(description, Collections.emptyList());
		assertEquals(".activities.log", data.getFileName());
		assertEquals("mine.log", data.getDisplayName());
		// The same data object is reused, so these pass only if the map is read at each call.
		description.put("displayname", "");
		assertEquals("error.activities.log", data.getDisplayName());
		description.put("filter", "");
		assertEquals("nofilter.activities.log", data.getDisplayName());
	}
}
