/*
 * Holds the activity items to print and derives the file name and display name from the report
 * description map kept by the superclass.
 */
package com.welvera.osgi.fw.activitylogger.core;

import com.welvera.osgi.fw.activitylogger.ActivityItem;
import com.welvera.osgi.fw.services.reportgenerator.ReportData;
import com.welvera.osgi.fw.services.reportgenerator.entity.AbstractReportDataImpl;

import java.util.Collection;
import java.util.Map;

public class ActivityLoggerReportData extends AbstractReportDataImpl implements ReportData
{
	private static final String NOFILTER_VALUE = "nofilter";
	protected static final String FILTER = "filter";
	private static final String DISPLAY_NAME = "displayname";
	public static final String REPORT_TYPE_VALUE = "ActivityLogger";
	private static final String FILE_SUFFIX = ".activities";
	private static final String FILE_EXTENSION = ".log";

	private Collection<ActivityItem> activityItems;

	public ActivityLoggerReportData(Map<String, String> reportDescription, Collection<ActivityItem> activityItems)
	{
		super(reportDescription);
		this.activityItems = activityItems;
	}

	public String getFileName()
	{
		// The result is always ".activities.log", whatever filter was used.
		return FILE_SUFFIX + FILE_EXTENSION;
	}

	public String getDisplayName()
	{
		// A missing or empty displayname entry falls back to defaultName.
		return isNullOrEmpty(getReportDescription().get(DISPLAY_NAME)) ? defaultName() : getReportDescription().get(DISPLAY_NAME);
	}

	private boolean isNullOrEmpty(String string)
	{
		return (string == null || string.isEmpty());
	}

	private String defaultName()
	{
		// For example, filter "error" gives "error.activities.log", and a missing or empty filter
		// gives "nofilter.activities.log".
		String filter = isNullOrEmpty(getReportDescription().get(FILTER)) ? NOFILTER_VALUE : getReportDescription().get(FILTER);
		return filter + FILE_SUFFIX + FILE_EXTENSION;
	}

	public Collection<ActivityItem> getActivityItems()
	{
		// This is the collection passed to the constructor; ActivityLoggerDataBuilderImpl puts the
		// header items first.
		return activityItems;
	}
}
