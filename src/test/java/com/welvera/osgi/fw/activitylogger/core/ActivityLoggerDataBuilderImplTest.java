package com.welvera.osgi.fw.activitylogger.core;

import static org.junit.Assert.assertEquals;

import com.welvera.osgi.fw.activitylogger.ActivityItem;
import com.welvera.osgi.fw.services.platform.SoftwareVersion;
import com.welvera.osgi.fw.update.UpdateMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class ActivityLoggerDataBuilderImplTest
{
	private final RecordingEventAdmin eventAdmin = new RecordingEventAdmin();
	/**
	 * Holds each filter the builder hands to the activity logger, in call order; a description
	 * without a "filter" entry shows up here as null.
	 */
	private final List<String> filters = new ArrayList<>();
	private final ActivityItem activity = new ActivityItem(1L, "error", "disk.full.label", Collections.emptyMap());

	/**
	 * The logger lambda always returns the one activity, so only the header depends on mode and
	 * ntp.
	 */
	private ActivityLoggerDataBuilderImpl builder(UpdateMode mode, boolean ntp)
	{
		ActivityLoggerDataBuilderImpl builder = new ActivityLoggerDataBuilderImpl();
		builder.bindActivityLogger(filter -> {
			filters.add(filter);
			return Collections.singletonList(activity);
		});
		builder.bindPlatformManager(() -> new SoftwareVersion("1.2", "Linux 6", "17"));
		builder.bindUpdateAdmin(() -> mode);
		builder.bindDateTimeManager(() -> ntp);
		builder.bindEventAdmin(eventAdmin);
		return builder;
	}

	/**
	 * Header items keep their value under the empty-string argument key. subList(0, 5) keeps the
	 * header and drops the activity, which would read "disk.full.label=null", and it throws if
	 * fewer than five items come back.
	 */
	private static List<String> headerValues(ActivityLoggerReportData data)
	{
		List<String> values = new ArrayList<>();
		for (ActivityItem item : data.getActivityItems())
		{
			values.add(item.getTopic() + "=" + item.getArguments().get(""));
		}
		return values.subList(0, 5);
	}

	@Test
	public void getDataPutsHeaderBeforeFilteredActivitiesAndPostsProgress()
	{
		ActivityLoggerReportData data = builder(UpdateMode.NEVER, true).getData(Collections.singletonMap("filter", "error"));

		assertEquals(Arrays.asList("server.version.label=1.2", "bsp.version.label=Linux 6", "jvm.version.label=17",
				"update.start.update.part.one.label=update.never.label", "ntpserver.state.label=yes.label"), headerValues(data));
		// The collection is copied only so it can be indexed; index 5 is the first item after the
		// header.
		assertEquals(activity, new ArrayList<>(data.getActivityItems()).get(5));
		assertEquals(6, data.getActivityItems().size());
		assertEquals(Collections.singletonList("error"), filters);
		List<Object> steps = new ArrayList<>();
		for (org.osgi.service.event.Event event : eventAdmin.events)
		{
			steps.add(event.getProperty("step"));
		}
		assertEquals(Arrays.asList("loadHeaderStarted", "loadHeaderFinished", "loadActivitiesStarted", "loadActivitiesFinished"), steps);
	}

	@Test
	public void updateModeAndNtpKeysAndMissingFilter()
	{
		assertEquals("update.start.update.part.one.label=update.check.label",
				headerValues(builder(UpdateMode.ON_DEMAND, false).getData(Collections.emptyMap())).get(3));
		List<String> automatic = headerValues(builder(UpdateMode.AUTOMATIC, false).getData(Collections.emptyMap()));
		assertEquals("update.start.update.part.one.label=update.automatic.label", automatic.get(3));
		assertEquals("ntpserver.state.label=no.label", automatic.get(4));
		assertEquals(Arrays.asList(null, null), filters);
	}
}
