/* Stand-in for the maker's framework API, written from how the activity logger bundle calls it. */
package com.welvera.osgi.fw.services.reportgenerator;

public interface ReportGenerator<T extends ReportData>
{
	byte[] generateReport(T reportData);

	String getType();

	String getFormat();
}
