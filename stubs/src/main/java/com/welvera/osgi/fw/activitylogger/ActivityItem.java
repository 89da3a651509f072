/* Stand-in for the maker's framework API, written from how the activity logger bundle calls it. */
package com.welvera.osgi.fw.activitylogger;

import java.util.Map;

public class ActivityItem
{
	private final Long date;
	private final String tag;
	private final String topic;
	private final Map<String, String> arguments;

	public ActivityItem(String topic, Map<String, String> arguments)
	{
		this(null, null, topic, arguments);
	}

	public ActivityItem(Long date, String tag, String topic, Map<String, String> arguments)
	{
		this.date = date;
		this.tag = tag;
		this.topic = topic;
		this.arguments = arguments;
	}

	public Long getDate()
	{
		return date;
	}

	public String getTag()
	{
		return tag;
	}

	public String getTopic()
	{
		return topic;
	}

	public Map<String, String> getArguments()
	{
		return arguments;
	}
}
