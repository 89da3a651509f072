/*
 * Builds the activity-log report data: a fixed set of header items describing the installed
 * software, the update mode and the NTP state, followed by the activity items the activity logger
 * returns for the requested filter. getData(Map) reads the filter from the report description. The
 * header is gathered before the activity query, so progress events are posted as header started,
 * header finished, activities started, activities finished. The combined list is wrapped in an
 * ActivityLoggerReportData together with the original description, and every collaborator is a
 * service reference set and cleared by the bind and unbind methods.
 */
package com.welvera.osgi.fw.activitylogger.core;

import com.welvera.osgi.fw.activitylogger.ActivityItem;
import com.welvera.osgi.fw.activitylogger.ActivityLoggerAdmin;
import com.welvera.osgi.fw.services.datetime.DateTimeManager;
import com.welvera.osgi.fw.services.platform.PlatformManager;
import com.welvera.osgi.fw.services.platform.SoftwareVersion;
import com.welvera.osgi.fw.services.reportgenerator.ReportDataBuilder;
import com.welvera.osgi.fw.services.reportgenerator.event.ReportGeneratorEventUtils;
import com.welvera.osgi.fw.update.UpdateAdmin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.felix.scr.annotations.Component;
import org.apache.felix.scr.annotations.Reference;
import org.apache.felix.scr.annotations.Service;
import org.osgi.service.event.EventAdmin;

@Component
@Service(ReportDataBuilder.class)
public class ActivityLoggerDataBuilderImpl implements ReportDataBuilder<ActivityLoggerReportData>
{
	@Reference
	private ActivityLoggerAdmin activityLogger;

	@Reference
	private PlatformManager platformManager;

	@Reference
	private UpdateAdmin updateAdmin;
	
	@Reference
	private DateTimeManager dateTimeManager;

	@Reference
	private EventAdmin eventAdmin;

	@Override
	public ActivityLoggerReportData getData(Map<String, String> reportDescription)
	{
		// When the description has no filter entry, null is passed on to the activity logger's
		// get.
		return new ActivityLoggerReportData(reportDescription, getData(reportDescription.get(ActivityLoggerReportData.FILTER)));
	}

	private Collection<ActivityItem> getData(String filter)
	{
		// Header items are collected first so that they come before every logged activity in the
		// report.
		Collection<ActivityItem> headerItems = getHeaderItems();

		eventAdmin.postEvent(ReportGeneratorEventUtils.buildGenerationProgressEvent("loadActivitiesStarted"));
		Collection<ActivityItem> filteredItems = activityLogger.get(filter);
		eventAdmin.postEvent(ReportGeneratorEventUtils.buildGenerationProgressEvent("loadActivitiesFinished"));

		// The list is sized to the exact total, so the two addAll calls fill it without resizing.
		Collection<ActivityItem> items = new ArrayList<ActivityItem>(headerItems.size() + filteredItems.size());
		items.addAll(headerItems);
		items.addAll(filteredItems);

		return items;
	}

	private Collection<ActivityItem> getHeaderItems()
	{
		eventAdmin.postEvent(ReportGeneratorEventUtils.buildGenerationProgressEvent("loadHeaderStarted"));

		Collection<ActivityItem> items = new ArrayList<ActivityItem>();

		SoftwareVersion softwareVersion = platformManager.getSoftwareVersion();

		items.add(getHeaderItem("server.version.label", softwareVersion.getSoftwareVersion()));
		items.add(getHeaderItem("bsp.version.label", softwareVersion.getOsVersion()));
		items.add(getHeaderItem("jvm.version.label", softwareVersion.getJvmVersion()));
		// The value is a label key rather than text and is translated later by the report
		// generator.
		items.add(getHeaderItem("update.start.update.part.one.label", getUpdateModeKey()));
		// The NTP state is stored as the key yes.label or no.label.
		items.add(getHeaderItem("ntpserver.state.label", dateTimeManager.getNtpServerState() ? "yes.label" : "no.label"));

		eventAdmin.postEvent(ReportGeneratorEventUtils.buildGenerationProgressEvent("loadHeaderFinished"));

		return items;
	}

	private String getUpdateModeKey()
	{
		String key = null;
		// Any mode other than NEVER and ON_DEMAND falls through to the automatic label.
		switch (updateAdmin.getUpdateMode())
		{
			case NEVER:
				key = "update.never.label";
				break;
			case ON_DEMAND:
				key = "update.check.label";
				break;
			default:
				key = "update.automatic.label";
		}
		return key;
	}

	private ActivityItem getHeaderItem(String topic, String value)
	{
		Map<String, String> args = new HashMap<String, String>();
		// The empty key marks a bare value. The text generator renders an argument with an empty
		// key as ": " plus the translated value, so a header line reads as the translated topic, a
		// colon and the value.
		args.put("", value);
		return new ActivityItem(topic, args);
	}

	public String getType()
	{
		// This is the same type string that ActivityLoggerTextReportGeneratorImpl.getType returns.
		return ActivityLoggerReportData.REPORT_TYPE_VALUE;
	}

	//--------------------------------------------------------------------------------------------------------
	// bindings
	//--------------------------------------------------------------------------------------------------------
	protected void bindActivityLogger(ActivityLoggerAdmin activityLogger)
	{
		this.activityLogger = activityLogger;
	}

	protected void unbindActivityLogger(ActivityLoggerAdmin admin)
	{
		// The field is cleared only when the departing service is the one held, so a replacement
		// that was bound first is not wiped out.
		if (this.activityLogger == admin)
		{
			this.activityLogger = null;
		}
	}

	protected void bindPlatformManager(PlatformManager platformManager)
	{
		this.platformManager = platformManager;
	}

	protected void unbindPlatformManager(PlatformManager manager)
	{
		if (this.platformManager == manager)
		{
			this.platformManager = null;
		}
	}

	protected void bindUpdateAdmin(UpdateAdmin updateAdmin)
	{
		this.updateAdmin = updateAdmin;
	}

	protected void unbindUpdateAdmin(UpdateAdmin admin)
	{
		if (this.updateAdmin == admin)
		{
			this.updateAdmin = null;
		}
	}
	
	protected void bindDateTimeManager(DateTimeManager dateTimeManager)
	{
		this.dateTimeManager = dateTimeManager;
	}

	protected void unbindDateTimeManager(DateTimeManager manager)
	{
		if (this.dateTimeManager == manager)
		{
			this.dateTimeManager = null;
		}
	}

	protected void bindEventAdmin(EventAdmin eventAdmin)
	{
		this.eventAdmin = eventAdmin;
	}

	protected void unbindEventAdmin(EventAdmin admin)
	{
		if (this.eventAdmin == admin)
		{
			this.eventAdmin = null;
		}
	}
}
