/* Stand-in for the maker's framework API, written from how the activity logger bundle calls it. */
package com.welvera.osgi.fw.services.reportgenerator.entity;

import com.welvera.osgi.fw.services.reportgenerator.ReportData;

import java.util.Map;

public abstract class AbstractReportDataImpl implements ReportData
{
	private final Map<String, String> reportDescription;

	protected AbstractReportDataImpl(Map<String, String> reportDescription)
	{
		this.reportDescription = reportDescription;
	}

	public Map<String, String> getReportDescription()
	{
		return reportDescription;
	}
}
