/*
 * Drives the text report generator with a translation lambda and checks both the exact bytes it
 * returns, decoded with the default charset, and the progress events it posts. Each item is
 * expected as one CRLF-ended line: optional date, optional [tag], translated topic, then
 * translated arguments.
 */
package com.welvera.osgi.fw.activitylogger.core;

import static org.junit.Assert.assertEquals;

import com.welvera.osgi.fw.activitylogger.ActivityItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class ActivityLoggerTextReportGeneratorImplTest
{
	private final RecordingEventAdmin eventAdmin = new RecordingEventAdmin();

	private String generate(Collection<ActivityItem> items)
	{
		Map<String, String> translations = new HashMap<>();
		translations.put("topic", "Topic");
		translations.put("key", "Key");
		translations.put("value", "Value");
		translations.put("blank", "");
		ActivityLoggerTextReportGeneratorImpl generator = new ActivityLoggerTextReportGeneratorImpl();
		generator.bindEventAdmin(eventAdmin);
		// Gives null for other languages and unknown keys; "blank" maps to "", which shows that an
		// empty translation falls back to the raw key.
		generator.bindTranslationService((language, key) -> "en".equals(language) ? translations.get(key) : null);
		return new String(generator.generateReport(new ActivityLoggerReportData(Collections.singletonMap("language", "en"), items)));
	}

	@Test
	public void writesOneTranslatedLinePerItem()
	{
		// Month 0 is January; the expected text uses day/month/year:hour:minute:second.
		long date = new GregorianCalendar(2026, 0, 2, 3, 4, 5).getTimeInMillis();
		ActivityItem item = new ActivityItem(date, "tag", "topic", Collections.singletonMap("key", "value"));
		assertEquals("02/01/2026:03:04:05 [tag]Topic, Key: Value\r\n", generate(Collections.singletonList(item)));
	}

	@Test
	public void skipsInvalidItemsAndDropsMissingPartsAndFallsBackToKey()
	{
		Map<String, String> arguments = new LinkedHashMap<>();
		arguments.put("", "value");
		arguments.put("key", null);
		arguments.put("other", "");
		arguments.put("blank", "raw");
		// The null item and the null-topic item give no line, and the last item has no date or
		// tag. The "" key yields "Topic: Value", the null and empty values are dropped, and
		// "blank" prints as raw text.
		List<ActivityItem> items = Arrays.asList(null, new ActivityItem(1L, "tag", null, arguments),
				new ActivityItem("topic", arguments));
		assertEquals("Topic: Value, blank: raw\r\n", generate(items));
	}

	@Test
	public void postsProgressEachTenthOfALongList()
	{
		List<ActivityItem> items = new ArrayList<>(Collections.nCopies(25, new ActivityItem("topic", Collections.emptyMap())));
		generate(items);
		List<Object> percents = new ArrayList<>();
		for (org.osgi.service.event.Event event : eventAdmin.events)
		{
			percents.add(event.getProperty("progress"));
		}
		// Ten events for 25 items, one per tenth; each expected value is a multiple of 100/25 = 4.
		assertEquals(Arrays.asList(8, 16, 28, 36, 48, 56, 68, 76, 88, 96), percents);
	}
}
