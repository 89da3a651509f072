/*
 * Turns ActivityLoggerReportData into a plain-text report with one CRLF-terminated line per
 * activity item, returned as a byte array. generateReport walks the items, skips any without a
 * topic, and builds each line from the item's date, tag, translated topic and translated
 * arguments, in the language named by the report description. Translation goes through the
 * TranslationService and falls back to the raw key. While writing, it posts generation-progress
 * events through EventAdmin each time another tenth of the items has been passed.
 */
package com.welvera.osgi.fw.activitylogger.core;

import com.welvera.osgi.fw.activitylogger.ActivityItem;
import com.welvera.osgi.fw.services.reportgenerator.ReportGenerator;
import com.welvera.osgi.fw.services.reportgenerator.event.ReportGeneratorEventUtils;
import com.welvera.osgi.fw.services.translation.TranslationService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.apache.felix.scr.annotations.Component;
import org.apache.felix.scr.annotations.Reference;
import org.apache.felix.scr.annotations.Service;
import org.osgi.service.event.EventAdmin;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component
@Service(ReportGenerator.class)
public class ActivityLoggerTextReportGeneratorImpl implements ReportGenerator<ActivityLoggerReportData>
{
	private final Logger logger = LoggerFactory.getLogger(this.getClass());

	private static final String REPORT_FORMAT = "TEXT";

	private static final String ARGUMENT_SEPARATOR = ", ";
	private static final String KEY_VALUE_SEPARATOR = ": ";
	private static final String EMPTY_STRING = "";
	private static final String END_OF_LINE = "\r\n";
	private static final int EVENT_PROGRESS_PERCENT = 10;

	@Reference
	private EventAdmin eventAdmin;

	@Reference
	private TranslationService translationService;

	@Override
	public byte[] generateReport(ActivityLoggerReportData reportData)
	{

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		String line;
		int progress = 0;
		// The total counts every item, including invalid ones that are skipped later without
		// advancing progress.
		int size = reportData.getActivityItems().size();

		for (ActivityItem activityItem : reportData.getActivityItems())
		{
			if (!isValid(activityItem))
			{
				continue;
			}

			// The language comes from the "language" entry of the report description and is used
			// unchanged for every translation.
			line = getLine(activityItem, reportData.getReportDescription().get("language"));

			try
			{
				// getBytes encodes with the platform's default charset.
				baos.write(line.getBytes());
			}
			catch (IOException e)
			{
				logger.error("error writing line {}", line, e);
			}
			// The count is passed before it is incremented, so the first written line is reported
			// as index 0.
			sendProgressEvent(size, progress++);
		}

		byte[] byteArray = baos.toByteArray();
		try
		{
			baos.close();
		}
		catch (IOException e)
		{
			logger.error("error while closing stream", e);
		}
		return byteArray;
	}

	private boolean isValid(ActivityItem activityItem)
	{
		return activityItem != null && activityItem.getTopic() != null;
	}

	private String getLine(ActivityItem activityItem, String language)
	{

		// The line is laid out as the date in dd/MM/yyyy:HH:mm:ss plus a space, then [tag], then
		// the topic and its arguments, then CRLF. A null date or tag drops that part. For example,
		// tag X, topic T and argument K=V give "<date> [X]T, K: V", with T, K and V translated.
		return new StringBuffer()
				.append(getDate("dd/MM/yyyy:HH:mm:ss ", activityItem.getDate()))
				.append(getTag(activityItem.getTag()))
				.append(translate(activityItem.getTopic(), language)).append(getArguments(language, activityItem))
				.append(END_OF_LINE).toString();
	}

	private String getTag(String tag)
	{
		if (tag == null)
		{
			return EMPTY_STRING;
		}
		return new StringBuffer().append("[").append(tag).append("]").toString();
	}

	private String translate(String key, String language)
	{
		String translation = translationService.translate(language, key);
		// An empty or missing translation returns the key itself, so an untranslated label still
		// appears.
		return (translation == null || translation.isEmpty()) ? key : translation;
	}

	private String getArguments(String language, ActivityItem activityItem)
	{
		StringBuilder arguments = new StringBuilder();
		for (Map.Entry<String, String> keyValue : activityItem.getArguments().entrySet())
		{
			// An argument whose value is null or empty is left out completely, key included.
			if (keyValue.getValue() == null || keyValue.getValue().isEmpty())
			{
				//do nothing
			}
			else if (keyValue.getKey() == null || keyValue.getKey().isEmpty())
			{
				// With an empty key, only ": " and the translated value are written, which is the
				// form the header items use.
				arguments.append(KEY_VALUE_SEPARATOR)
						.append(translate(keyValue.getValue(), language));
			}
			else
			{
				// Each keyed argument starts with ", ", so it follows the topic or the previous
				// argument.
				arguments.append(ARGUMENT_SEPARATOR)
						.append(translate(keyValue.getKey(), language))
						.append(KEY_VALUE_SEPARATOR)
						.append(translate(keyValue.getValue(), language));
			}
		}
		return arguments.toString();
	}

	private String getDate(String format, Long date)
	{
		if (date == null)
		{
			return EMPTY_STRING;
		}
		// The Long is read as milliseconds since the epoch and formatted in the default time zone.
		return new SimpleDateFormat(format).format(new Date(date));
	}

	private void sendProgressEvent(int total, int current)
	{
		// An event is posted only when moving from current to current+1 crosses into a new tenth
		// under integer division. For example, with total 25 and current 2, 30/25=1 is greater
		// than 20/25=0, so an event for 2*100/25=8 percent is sent. total is never zero here,
		// because this is called only from inside the item loop.
		if ((current + 1) * EVENT_PROGRESS_PERCENT / total > current * EVENT_PROGRESS_PERCENT / total)
		{
			eventAdmin.postEvent(ReportGeneratorEventUtils.buildGenerationProgressEvent("generateReportInProgress",
					current * 100 / total));
		}
	}

	public String getType()
	{
		return ActivityLoggerReportData.REPORT_TYPE_VALUE;
	}

	public String getFormat()
	{
		return REPORT_FORMAT;
	}

	//--------------------------------------------------------------------------------------------------------
	// bindings
	//--------------------------------------------------------------------------------------------------------
	protected void bindEventAdmin(EventAdmin eventAdmin)
	{
		this.eventAdmin = eventAdmin;
	}

	protected void unbindEventAdmin(EventAdmin admin)
	{
		// The field is cleared only when the departing service is the one held, so a replacement
		// bound first survives.
		if (this.eventAdmin == admin)
		{
			this.eventAdmin = null;
		}
	}

	protected void bindTranslationService(TranslationService translationService)
	{
		this.translationService = translationService;
	}

	protected void unbindTranslationService(TranslationService service)
	{
		if (this.translationService == service)
		{
			this.translationService = null;
		}
	}
}
