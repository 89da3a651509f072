/*
 * Runs the launcher end to end on a two-line activities file and checks the captured console
 * output. It expects the progress lines in order, the derived names, the header values from the
 * launcher's defaults, and only the error-tagged item.
 */
package launcher;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;

public class LauncherIT
{
	@Test
	public void printsTheTextReportOfTheChosenTag() throws Exception
	{
		Path activities = Paths.get("target/it-activities.txt");
		// The first line has an empty date and an empty free value, so its report line has no date
		// and only Partition; the info line must be filtered out.
		Files.write(activities, Arrays.asList("|error|disk.full.label|partition=/data,free=", "5|info|user.login.label|user=admin"));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream console = System.out;
		System.setOut(new PrintStream(out, true));
		try
		{
			Launcher.main(new String[] {activities.toString(), "filter=error", "language=en"});
		}
		finally
		{
			// Restored in finally so a failing launch does not leave later tests writing into the
			// buffer.
			System.setOut(console);
		}
		String printed = out.toString();
		assertTrue(printed, printed.contains("progress: loadHeaderStarted\nprogress: loadHeaderFinished\n"
				+ "progress: loadActivitiesStarted\nprogress: loadActivitiesFinished\n"
				+ "progress: generateReportInProgress 0%\n"));
		assertTrue(printed, printed.contains("display name: error.activities.log\nfile name: .activities.log\n"));
		assertTrue(printed, printed.contains("\r\nUpdate mode: Automatic\r\nNTP server: No\r\n"
				+ "[error]Disk full, Partition: /data\r\n"));
		assertTrue(printed, !printed.contains("User logged in"));
	}
}
