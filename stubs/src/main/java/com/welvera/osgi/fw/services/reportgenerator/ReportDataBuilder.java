/* Stand-in for the maker's framework API, written from how the activity logger bundle calls it. */
package com.welvera.osgi.fw.services.reportgenerator;

import java.util.Map;

public interface ReportDataBuilder<T extends ReportData>
{
	T getData(Map<String, String> reportDescription);

	String getType();
}
