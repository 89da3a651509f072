/*
 * Keeps every posted or sent event in call order, without delivering it, for tests to read.
 */
package com.welvera.osgi.fw.activitylogger.core;

import java.util.ArrayList;
import java.util.List;

import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;

class RecordingEventAdmin implements EventAdmin
{
	final List<Event> events = new ArrayList<>();

	public void postEvent(Event event)
	{
		events.add(event);
	}

	public void sendEvent(Event event)
	{
		events.add(event);
	}
}
