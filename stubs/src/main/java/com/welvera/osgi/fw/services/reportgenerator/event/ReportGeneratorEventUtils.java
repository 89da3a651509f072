/* Stand-in for the maker's framework API, written from how the activity logger bundle calls it. */
package com.welvera.osgi.fw.services.reportgenerator.event;

import java.util.HashMap;
import java.util.Map;

import org.osgi.service.event.Event;

public final class ReportGeneratorEventUtils
{
	public static final String PROGRESS_TOPIC = "com/welvera/osgi/fw/services/reportgenerator/PROGRESS";
	public static final String STEP = "step";
	public static final String PROGRESS = "progress";

	private ReportGeneratorEventUtils()
	{
	}

	public static Event buildGenerationProgressEvent(String step)
	{
		Map<String, Object> properties = new HashMap<String, Object>();
		properties.put(STEP, step);
		return new Event(PROGRESS_TOPIC, properties);
	}

	public static Event buildGenerationProgressEvent(String step, int progress)
	{
		Map<String, Object> properties = new HashMap<String, Object>();
		properties.put(STEP, step);
		properties.put(PROGRESS, progress);
		return new Event(PROGRESS_TOPIC, properties);
	}
}
