/* Stand-in for the maker's framework API, written from how the activity logger bundle calls it. */
package com.welvera.osgi.fw.services.platform;

public class SoftwareVersion
{
	private final String softwareVersion;
	private final String osVersion;
	private final String jvmVersion;

	public SoftwareVersion(String softwareVersion, String osVersion, String jvmVersion)
	{
		this.softwareVersion = softwareVersion;
		this.osVersion = osVersion;
		this.jvmVersion = jvmVersion;
	}

	public String getSoftwareVersion()
	{
		return softwareVersion;
	}

	public String getOsVersion()
	{
		return osVersion;
	}

	public String getJvmVersion()
	{
		return jvmVersion;
	}
}
