/*
 * Stand-in for the OSGi host that loads the activity logger bundle, and for the maker's platform
 * services it registers. It starts a real Felix framework with SCR and EventAdmin, installs the
 * built bundle, registers small stand-in services that work from the activities file, the system
 * properties and stubs/translations, then asks the components for the TEXT report and prints it.
 * Arguments: the activities file, then key=value pairs of the report description.
 */
package launcher;

import com.welvera.osgi.fw.activitylogger.ActivityItem;
import com.welvera.osgi.fw.activitylogger.ActivityLoggerAdmin;
import com.welvera.osgi.fw.services.datetime.DateTimeManager;
import com.welvera.osgi.fw.services.platform.PlatformManager;
import com.welvera.osgi.fw.services.platform.SoftwareVersion;
import com.welvera.osgi.fw.services.reportgenerator.ReportData;
import com.welvera.osgi.fw.services.reportgenerator.ReportDataBuilder;
import com.welvera.osgi.fw.services.reportgenerator.ReportGenerator;
import com.welvera.osgi.fw.services.reportgenerator.event.ReportGeneratorEventUtils;
import com.welvera.osgi.fw.services.translation.TranslationService;
import com.welvera.osgi.fw.update.UpdateAdmin;
import com.welvera.osgi.fw.update.UpdateMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.felix.framework.FrameworkFactory;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;
import org.osgi.service.event.EventConstants;
import org.osgi.service.event.EventHandler;
import org.osgi.util.tracker.ServiceTracker;

public class Launcher
{
	private static final String DONE_TOPIC = "launcher/DONE";
	private static final long TIMEOUT_MILLIS = 30000;

	@SuppressWarnings("unchecked")
	public static void main(String[] args) throws Exception
	{
		List<ActivityItem> activities = readActivities(args[0]);
		Map<String, String> description = new HashMap<String, String>();
		for (int i = 1; i < args.length; i++)
		{
			String[] keyValue = args[i].split("=", 2);
			description.put(keyValue[0], keyValue[1]);
		}

		Map<String, String> config = new HashMap<String, String>();
		config.put(Constants.FRAMEWORK_STORAGE, "target/felix-cache");
		config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
		config.put(Constants.FRAMEWORK_SYSTEMPACKAGES_EXTRA, "com.welvera.osgi.fw.activitylogger,"
				+ "com.welvera.osgi.fw.services.datetime,com.welvera.osgi.fw.services.platform,"
				+ "com.welvera.osgi.fw.services.reportgenerator,com.welvera.osgi.fw.services.reportgenerator.entity,"
				+ "com.welvera.osgi.fw.services.reportgenerator.event,com.welvera.osgi.fw.services.translation,"
				+ "com.welvera.osgi.fw.update,org.osgi.service.event;version=1.4.0,org.slf4j;version=1.7.36");
		Framework framework = new FrameworkFactory().newFramework(config);
		framework.start();
		try
		{
			BundleContext context = framework.getBundleContext();
			List<Bundle> bundles = new ArrayList<Bundle>();
			for (String jar : new String[] {"target/bundles/org.apache.felix.scr.jar",
					"target/bundles/org.apache.felix.eventadmin.jar", "target/activitylogger-core.jar"})
			{
				bundles.add(context.installBundle(new File(jar).toURI().toString()));
			}
			String bundleVersion = bundles.get(2).getHeaders().get(Constants.BUNDLE_VERSION);

			context.registerService(ActivityLoggerAdmin.class, filter -> {
				List<ActivityItem> items = new ArrayList<ActivityItem>();
				for (ActivityItem item : activities)
				{
					if (filter == null || filter.isEmpty() || filter.equals(item.getTag()))
					{
						items.add(item);
					}
				}
				return items;
			}, null);
			context.registerService(PlatformManager.class, () -> new SoftwareVersion(bundleVersion,
					System.getProperty("os.name") + " " + System.getProperty("os.version"),
					System.getProperty("java.version")), null);
			context.registerService(UpdateAdmin.class,
					() -> UpdateMode.valueOf(System.getProperty("update.mode", "AUTOMATIC")), null);
			context.registerService(DateTimeManager.class, () -> Boolean.getBoolean("ntp.server"), null);
			context.registerService(TranslationService.class, Launcher::translate, null);

			CountDownLatch done = new CountDownLatch(1);
			Hashtable<String, Object> topics = new Hashtable<String, Object>();
			topics.put(EventConstants.EVENT_TOPIC, new String[] {ReportGeneratorEventUtils.PROGRESS_TOPIC, DONE_TOPIC});
			context.registerService(EventHandler.class, event -> {
				if (DONE_TOPIC.equals(event.getTopic()))
				{
					done.countDown();
				}
				else
				{
					Object progress = event.getProperty(ReportGeneratorEventUtils.PROGRESS);
					System.out.println("progress: " + event.getProperty(ReportGeneratorEventUtils.STEP)
							+ (progress == null ? "" : " " + progress + "%"));
				}
			}, topics);

			for (Bundle bundle : bundles)
			{
				bundle.start();
			}

			ReportDataBuilder<ReportData> builder = null;
			for (Object service : waitForServices(context, ReportDataBuilder.class))
			{
				ReportDataBuilder<ReportData> candidate = (ReportDataBuilder<ReportData>) service;
				if ("ActivityLogger".equals(candidate.getType()))
				{
					builder = candidate;
				}
			}
			ReportGenerator<ReportData> generator = null;
			for (Object service : waitForServices(context, ReportGenerator.class))
			{
				ReportGenerator<ReportData> candidate = (ReportGenerator<ReportData>) service;
				if (builder.getType().equals(candidate.getType()) && "TEXT".equals(candidate.getFormat()))
				{
					generator = candidate;
				}
			}

			ReportData data = builder.getData(description);
			byte[] report = generator.generateReport(data);
			((EventAdmin) waitForServices(context, EventAdmin.class)[0]).postEvent(new Event(DONE_TOPIC, new HashMap<String, Object>()));
			if (!done.await(TIMEOUT_MILLIS, TimeUnit.MILLISECONDS))
			{
				throw new IllegalStateException("progress events were not delivered");
			}

			System.out.println("display name: " + data.getDisplayName());
			System.out.println("file name: " + data.getFileName());
			System.out.print(new String(report));
		}
		finally
		{
			framework.stop();
			framework.waitForStop(TIMEOUT_MILLIS);
		}
	}

	private static List<ActivityItem> readActivities(String file) throws IOException
	{
		// One item a line: millis|tag|topic|key=value,key=value; an empty field means null.
		List<ActivityItem> items = new ArrayList<ActivityItem>();
		for (String line : Files.readAllLines(Paths.get(file)))
		{
			if (line.isEmpty())
			{
				continue;
			}
			String[] fields = line.split("\\|", -1);
			Map<String, String> arguments = new LinkedHashMap<String, String>();
			for (String argument : fields[3].isEmpty() ? new String[0] : fields[3].split(","))
			{
				String[] keyValue = argument.split("=", 2);
				arguments.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
			}
			items.add(new ActivityItem(fields[0].isEmpty() ? null : Long.valueOf(fields[0]),
					emptyToNull(fields[1]), emptyToNull(fields[2]), arguments));
		}
		return items;
	}

	private static String emptyToNull(String field)
	{
		return field.isEmpty() ? null : field;
	}

	private static String translate(String language, String key)
	{
		File file = new File("stubs/translations/" + language + ".properties");
		if (!file.isFile())
		{
			return null;
		}
		Properties translations = new Properties();
		try (InputStream in = new FileInputStream(file))
		{
			translations.load(in);
		}
		catch (IOException e)
		{
			return null;
		}
		return translations.getProperty(key);
	}

	private static Object[] waitForServices(BundleContext context, Class<?> type) throws InterruptedException
	{
		ServiceTracker<Object, Object> tracker = new ServiceTracker<Object, Object>(context, type.getName(), null);
		tracker.open();
		if (tracker.waitForService(TIMEOUT_MILLIS) == null)
		{
			throw new IllegalStateException("no " + type.getName() + " service");
		}
		return tracker.getServices();
	}
}
