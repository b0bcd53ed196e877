/*
 * Drives the program's scheduler end to end. Setup writes a customer, its OS rows, a criteria set
 * with two criteria, three devices, two task bundles, a package file and files for the maintenance
 * to clean straight into the database and onto disk. It then redeploys and fires three Scheduler
 * timers through jboss-cli. The tests observe only outside effects: violation and transition
 * history rows, log files, exported Command.zip files, the daily CSV and the request bodies
 * returned by Program.recorded. The static fields carry the ids and paths from setup to the tests
 * and to cleanUp, which restores the changed settings and deletes rows in child-before-parent
 * order.
 */
package com.tornebex.smartman.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The scheduler of a freshly started program, with an iPhone and two Android phones of the test's own
 * customer that break their compliance rules. The program is deployed again so that its timers run
 * (the licence check stops them a few minutes after each start); the query timers move the
 * transitions on their own, while the compliance check, the hourly violation mail and the daily
 * maintenance, whose timers fire only later, are fired now by WildFly's management operation
 * "trigger" on the scheduler bean's own timers.
 */
public class SchedulerIT
{
	/**
	 * The management path of the timer service of the Scheduler bean in core.war. trigger lists
	 * its timer children and appends trigger operations to it.
	 */
	private static final String TIMERS = "/deployment=smartman.ear/subdeployment=core.war/subsystem=ejb3/stateless-session-bean=Scheduler/service=timer-service";
	/**
	 * Taken once at class load. It makes every name, IMEI, mail recipient and licence key of this
	 * run unique, and its last eight digits at most form the phone number.
	 */
	private static final long RUN = System.nanoTime();
	/**
	 * The licence key written for customer 0. The maintenance test looks for it in the recorded
	 * licence request.
	 */
	private static final String KEY = "MADE-UP-" + RUN;

	/**
	 * Ids set by setup and read by the tests. customer also fills every '?' of cleanUp's deletes.
	 */
	private static long customer;
	private static long iphone;
	private static long android;
	/**
	 * The device that has a C2DM registration, unlike android.
	 */
	private static long pushed;
	private static Path objects;
	/**
	 * oldTempFile is back-dated so the maintenance removes it, while newTempFile is fresh and must
	 * remain.
	 */
	private static Path oldTempFile;
	private static Path newTempFile;
	/**
	 * objects folder of a customer id with no row, which the maintenance is expected to remove.
	 */
	private static Path strangerFolder;
	/**
	 * Holds the original mdm_system values as 'key=value' strings, saved before setup overwrites
	 * them.
	 */
	private static List<String> settings;
	/**
	 * The customerproperty keys that customer 0 had before the run. cleanUp keeps these.
	 */
	private static List<String> mtaProperties;

	@BeforeClass
	public static void startTheSchedulerAndFireItsChecks() throws Exception
	{
		// Saved before the update near the end of this method sets both values to 0. cleanUp
		// splits each pair at its first '='.
		settings = Program.query("select concat(paramkey, '=', value) from mdm_system where paramkey in ('config.core.retryInterval', 'config.core.usageReport.lastCall')");
		mtaProperties = Program.query("select propertykey from customerproperty where customerid = 0");
		objects = Paths.get(setting("config.core.objectBasePath"));
		// update returns the generated customer id here.
		customer = Program.update("insert into customer (externalid, name, insertdate) values (?, ?, now())", "sched" + RUN, "scheduler-" + RUN);
		property(customer, "compliance.adminmail.recipients", "admin" + RUN + "@localhost");
		// Every hour of the day is listed, so the run's hour is on the timetable whenever the mail
		// timer fires.
		property(customer, "compliance.adminmail.timetable", "00:00;01:00;02:00;03:00;04:00;05:00;06:00;07:00;08:00;09:00;10:00;11:00;"
				+ "12:00;13:00;14:00;15:00;16:00;17:00;18:00;19:00;20:00;21:00;22:00;23:00");
		property(customer, "FILE_EXPORT_DEVICES", "1");
		// One OS row per platform. The software and the install bundle belong to the Android one,
		// and the text bundle to iOS.
		long ios = Program.update("insert into os (customerid, name, platform, version, insertdate) values (?, 'iOS', 'iphone', '---', now())", customer);
		long droid = Program.update("insert into os (customerid, name, platform, version, insertdate) values (?, 'Android', 'android', '---', now())", customer);
		// Only the Android and iOS flags are 1, matching the two criteria added below.
		long set = Program.update("insert into compliancecriteriaset (customerid, name, androidenabled, blackberryenabled, iosenabled, symbianenabled, "
				+ "winmobileenabled, winphoneenabled, insertdate) values (?, 'rules', 1, 0, 1, 0, 0, 0, now())", customer);
		// The set becomes the group's corporate criteria set, and device() puts every device in
		// this group.
		long group = Program.update("insert into devicegroup (customerid, name, compliancecriteriasetcorporateid, insertdate) values (?, 'phones', ?, now())", customer, set);

		// the software package, a bundle that sends a text SMS and a bundle that installs the package
		long software = rcsMo("app" + RUN, "File", droid);
		// A size of 5 matches the length of "hello" written below.
		Program.update("insert into file (rcsobjectid, file, size, mimetype, insertdate) values (?, 'app.apk', 5, 'application/vnd.android.package-archive', now())", software);
		// The file path is objects/<customer>/<internalname>/1/, where 1 matches the
		// internalversion that rcsMo stores.
		Files.createDirectories(objects.resolve(customer + "/app" + RUN + "/1"));
		Files.writeString(objects.resolve(customer + "/app" + RUN + "/1/app.apk"), "hello");
		long textBundle = rcsMo("text" + RUN, "TaskBundle", ios);
		// A single task at position 1 with an empty predecessor condition. Its smstext carries RUN
		// so the recorded SMS can be matched.
		long task = Program.update("insert into taskbundletask (position, foreignid, name, wizardtype, predecessorcondition, enforce, insertdate) "
				+ "values (1, ?, 'text', 'TextSms', '', 1, now())", textBundle);
		Program.update("insert into taskbundletaskproperty (taskbundletaskid, propertykey, value, insertdate) values (?, 'smstext', ?, now())", task, "hello " + RUN);
		long installBundle = rcsMo("install" + RUN, "TaskBundle", droid);
		// The install task points at the software object through rcsobjectid.
		Program.update("insert into taskbundletask (position, foreignid, name, wizardtype, predecessorcondition, rcsobjectid, enforce, insertdate) "
				+ "values (1, ?, 'install', 'SoftwareInstall', '', ?, 1, now())", installBundle, software);

		// a jailbroken iPhone enrolled in iOS MDM, a rooted Android phone with the agent but without a phone number, and one
		// registered for Google push
		criterion(set, "iphone", "ios_jailbreak_allowed", textBundle);
		// Each criterion holds the value '0', and its actions mail the admin and transfer a
		// bundle. iphone's criterion transfers textBundle and this one transfers installBundle.
		criterion(set, "android", "android_root_allowed", installBundle);
		// device() takes key/value pairs. The phone number is +4917 followed by RUN mod 100000000,
		// so RUN 123456789012 gives +491756789012.
		iphone = device("iphone" + RUN, ios, group, "IMEI", "A" + RUN, "Phonenumber", "+4917" + RUN % 100000000, "Root status", "rooted",
				"UDID", "udid" + RUN, "Apple push server token", "0a0b0c0d", "iOS MDM Magic Value", "magic" + RUN);
		// android has no Phonenumber, which is the case the retry test expects to end in giving
		// up.
		android = device("android" + RUN, droid, group, "IMEI", "B" + RUN, "Root status", "rooted", "MDM Agent", "1", "Device admin active", "1",
				"RCS_MCC", "OMADS", "OmaDsClientPassword", "secret" + RUN);
		// Same as android, plus a C2DM registration, so its package is announced by push.
		pushed = device("pushed" + RUN, droid, group, "IMEI", "C" + RUN, "Root status", "rooted", "MDM Agent", "1", "Device admin active", "1",
				"RCS_MCC", "OMADS", "OmaDsClientPassword", "secret" + RUN, "C2DM Registration ID", "reg" + RUN, "C2DM Registration Status", "REGISTERED");

		// what the maintenance cleans: an old temporary file, and the files of a customer that does not exist
		Path temp = Paths.get(setting("config.core.tempfileDir"));
		Files.createDirectories(temp);
		oldTempFile = Files.writeString(temp.resolve("old" + RUN + ".tmp"), "old");
		// Back-dated by 2 * 24 * 3600 * 1000 = 172800000 ms, which is two days.
		Files.setLastModifiedTime(oldTempFile, FileTime.fromMillis(System.currentTimeMillis() - 2 * 24 * 3600 * 1000L));
		newTempFile = Files.writeString(temp.resolve("new" + RUN + ".tmp"), "new");
		// One million above the largest customer id, so no customer row exists for it. query
		// returns the sum as text, which resolve takes directly.
		strangerFolder = objects.resolve(Program.query("select max(customerid) + 1000000 from customer").get(0));
		Files.createDirectories(strangerFolder.resolve("gone/1"));
		Files.writeString(strangerFolder.resolve("gone/1/gone.apk"), "gone");

		// The licence key that the licence check is expected to send.
		Program.update("insert into customerproperty (customerid, propertykey, value, insertdate) values (0, 'advancedLicense.activeKey', ?, now())", KEY);
		// retries come at once, and the usage report is due
		Program.update("update mdm_system set value = '0' where paramkey in ('config.core.retryInterval', 'config.core.usageReport.lastCall')");

		// Runs after all rows exist, so the program's start sees them and its timers run again.
		Program.redeploy();
		// The three infos are matched by prefix and fired in this order by a single jboss-cli
		// call.
		trigger("COMPLIANCE_CHECK", "COMPLIANCE_VIOLATION_EMAIL", "java.util.GregorianCalendar");
	}

	@AfterClass
	public static void cleanUp() throws Exception
	{
		// Restores the two saved values. Splitting at the first '=' keeps any '=' inside a value.
		for (String setting : settings)
		{
			Program.update("update mdm_system set value = ? where paramkey = ?", setting.substring(setting.indexOf('=') + 1), setting.substring(0, setting.indexOf('=')));
		}
		// Builds the NOT IN list by quoting the saved keys into the SQL text. With no saved keys
		// it becomes not in (''), so every advancedLicense key is deleted.
		Program.update("delete from customerproperty where customerid = 0 and propertykey like 'advancedLicense.%' and propertykey not in ('"
				+ String.join("', '", mtaProperties) + "')");
		// Each statement below holds exactly one '?', which is filled with the customer id.
		String mos = "(select rcsobjectid from rcsmanagedobject where customerid = ?)";
		String devices = "(select deviceid from device where customerid = ?)";
		String sets = "(select compliancecriteriasetid from compliancecriteriaset where customerid = ?)";
		// Rows that refer to others, such as histories, parameters, properties, violations and
		// actions, go before the rows they refer to, and the customer goes last, so no row is
		// removed while others still point to it.
		for (String sql : new String[] {"delete from transitionhistory where customerid = ?", "delete from transition where customerid = ?",
				"delete from taskbundletaskproperty where taskbundletaskid in (select taskbundletaskid from taskbundletask where foreignid in " + mos + ")",
				"delete from taskbundletask where foreignid in " + mos,
				"delete from clientcommandparameter where commandid in (select clientcommandid from clientcommand where foreignid in " + mos + ")",
				"delete from clientcommand where foreignid in " + mos,
				"delete from servercommandparameter where commandid in (select servercommandid from servercommand where foreignid in " + mos + ")",
				"delete from servercommand where foreignid in " + mos, "delete from file where rcsobjectid in " + mos,
				"delete from rcsmanagedobjectproperty where rcsobjectid in " + mos, "delete from rcsmanagedobject where customerid = ?",
				"delete from complianceviolation where deviceid in " + devices, "delete from complianceviolationaction where compliancecriteriaid in "
				+ "(select compliancecriteriaid from compliancecriteria where compliancecriteriasetid in " + sets + ")",
				"delete from compliancecriteria where compliancecriteriasetid in " + sets, "delete from compliancecriteriaset where customerid = ?",
				"delete from deviceproperty where deviceid in " + devices, "delete from deviceinformation where deviceid in " + devices,
				"delete from device where customerid = ?", "delete from devicegroup where customerid = ?", "delete from os where customerid = ?",
				"delete from customerproperty where customerid = ?", "delete from customer where customerid = ?"})
		{
			Program.update(sql, customer);
		}
		// The sync folder of each device is named IMEI followed by its IMEI property.
		Path sync = Paths.get(setting("config.core.syncBasePath"));
		// objects/<customer> also holds the package file and the daily reports.
		for (Path folder : new Path[] {objects.resolve(String.valueOf(customer)), sync.resolve("IMEIA" + RUN), sync.resolve("IMEIB" + RUN), sync.resolve("IMEIC" + RUN), strangerFolder})
		{
			delete(folder);
		}
		// oldTempFile is expected to be gone after the maintenance, so only the new one is
		// removed.
		delete(newTempFile);
	}

	@Test
	public void theComplianceCheckMarksTheDevicesPushesTheIphoneAndMailsTheAdmin() throws Exception
	{
		// One violation per device in deviceid order, which is creation order. compliant + 0 turns
		// the flag into a number, so 0 shows that the check cleared it.
		assertEquals(List.of("iphone" + RUN + " ios_jailbreak_allowed rooted 0", "android" + RUN + " android_root_allowed rooted 0", "pushed" + RUN + " android_root_allowed rooted 0"),
				Program.query("select concat(d.name, ' ', v.type, ' ', v.info, ' ', d.compliant + 0) from complianceviolation v join device d on d.deviceid = v.deviceid "
						+ "where d.customerid = ? order by d.deviceid", customer));
		// the SIEM events have a log of their own
		String siem = Files.readString(Program.WILDFLY.resolve("standalone/log/siem.log"));
		// Matches the device name and OS fragment in the JSON of a violation event.
		assertTrue(siem.contains("\"name\":\"iphone" + RUN + "\",\"os\":\"iOS\"},\"type\":\"compliance violation detected\""));
		// The push to the iphone device carries its UDID in the AdC element.
		assertTrue(Program.recorded("apnsapp").stream().anyMatch(push -> push.contains("<AdC>udid" + RUN + "</AdC>")));
		// CRLF is turned into LF, and folded header lines (newline then space) are joined, so a
		// subject split across lines still matches.
		assertTrue(Program.recorded("smtp").stream().map(mail -> mail.replace("\r\n", "\n")).anyMatch(mail -> mail.startsWith("MAIL admin" + RUN + "@localhost ")
				&& mail.replace("\n ", " ").contains("Subject: 3 devices of customer scheduler-" + RUN + " violate the compliance rules")
				&& mail.contains("android" + RUN + " (android" + RUN + ")\n > Root rights detected\n") && mail.contains("iphone" + RUN + " (iphone" + RUN + ")\n > Jailbreak detected\n")));
	}

	@Test
	public void theTaskBundleOfTheIphoneSendsItsTextSmsAndEndsSuccessfully() throws Exception
	{
		// the bundle (created by the compliance action) and the text SMS it created through the transition queue
		awaitHistory(iphone, "taskbundle: %", "0 0", "10 0", "8 0", "100 0");
		awaitHistory(iphone, "textsms: %", "0 0", "2 0", "3 0", "4 0", "100 0");
		// The recorded SMS must carry both the number built from RUN and the task's text.
		assertTrue(Program.recorded("sms").stream().anyMatch(sms -> sms.contains("<AdC SMSID=") && sms.contains(">+4917" + RUN % 100000000 + "</AdC>")
				&& sms.contains("<AMsg>hello " + RUN + "</AMsg>")));
	}

	@Test
	public void theSoftwarePackageIsExportedAndItsNotificationRetriedUntilTheSchedulerGivesUp() throws Exception
	{
		List<String> tries = new ArrayList<>();
		// For maxNumberOfRetry n there are n-1 cycles ending in '1 0' and one final cycle ending
		// in '-3 -6'. For n = 3 that gives 1 + 2*4 + 4 = 13 steps.
		for (int i = 1; i < Integer.parseInt(setting("config.core.maxNumberOfRetry")); i++)
		{
			tries.addAll(List.of("2 0", "3 0", "-2 -17", "1 0"));
		}
		tries.addAll(List.of("2 0", "3 0", "-2 -17", "-3 -6"));
		// '0 0' goes first, before every cycle.
		tries.add(0, "0 0");
		// no phone number to send the notification to: retried at once (retry interval 0), then given up
		awaitHistory(android, "install: %", tries.toArray(new String[0]));
		// This bundle ends in 105, where the iphone device's bundle ended in 100.
		awaitHistory(android, "taskbundle: %", "0 0", "10 0", "8 0", "105 0");
		// The export happened even though the notification was never sent: Command.zip in the
		// device's sync folder is not empty.
		assertTrue(Files.size(Paths.get(setting("config.core.syncBasePath"), "IMEIB" + RUN, "Command", "Command.zip")) > 0);
	}

	@Test
	public void theSoftwarePackageOfAPushRegisteredPhoneIsAnnouncedThroughGooglePush() throws Exception
	{
		// Ends at status 6 with no retry cycle.
		awaitHistory(pushed, "install: %", "0 0", "2 0", "3 0", "6 0");
		assertTrue(Files.size(Paths.get(setting("config.core.syncBasePath"), "IMEIC" + RUN, "Command", "Command.zip")) > 0);
		// The recorded push request must name this device's registration id.
		assertTrue(Program.recorded("gcm").stream().anyMatch(push -> push.startsWith("POST /gcm/send ") && push.contains("\"registration_ids\":[\"reg" + RUN + "\"]")));
	}

	@Test
	public void theMaintenanceCleansExportsChecksTheLicenceAndReportsTheUsage() throws Exception
	{
		// The back-dated temp file is gone, while the fresh one stays.
		assertFalse(Files.exists(oldTempFile));
		assertTrue(Files.exists(newTempFile));
		assertFalse(Files.exists(strangerFolder));
		// Reads whichever file the listing returns first, so the folder is expected to hold a
		// single report.
		try (Stream<Path> reports = Files.list(objects.resolve(customer + "/sM_daily_reports")))
		{
			String csv = Files.readString(reports.findFirst().get());
			assertTrue(csv, csv.startsWith("\"Device ID\";\"Name\";\"IMEI/MEID\";"));
			// The iphone device's row: id, name, IMEI and phone number, each quoted and separated
			// by ';'.
			assertTrue(csv, csv.contains("\"" + iphone + "\";\"iphone" + RUN + "\";\"A" + RUN + "\";\"+4917" + RUN % 100000000 + "\";"));
			// android has no phone number, so its field is empty.
			assertTrue(csv, csv.contains("\"" + android + "\";\"android" + RUN + "\";\"B" + RUN + "\";\"\";"));
		}
		assertTrue(Program.recorded("license").stream().anyMatch(request -> request.contains("<token>" + KEY + "</token>")));
		assertEquals(List.of("0"), Program.query("select value from customerproperty where customerid = 0 and propertykey = 'advancedLicense.number'"));
		// the report is stored as made just before the program noted the time of its last report
		long lastCall = Long.parseLong(setting("config.core.usageReport.lastCall"));
		// Accepts a created time equal to lastCall or up to 10 seconds before it. For lastCall
		// 1000000, that is 990001 to 1000000.
		assertTrue(Program.recorded("usagereport").stream().map(report -> Pattern.compile("^POST /usagereport \\{\"created\":(\\d+),").matcher(report))
				.anyMatch(report -> report.find() && Long.parseLong(report.group(1)) <= lastCall && Long.parseLong(report.group(1)) > lastCall - 10000));
	}

	/** Waits until the transition of the device whose package name matches has gone through these "status errorcode" steps. */
	private static void awaitHistory(long device, String packageName, String... steps) throws Exception
	{
		// History rows in insert order, as 'status errorcode', for the device's transitions whose
		// package name matches the LIKE pattern.
		String sql = "select concat(h.status, ' ', h.errorcode) from transitionhistory h join transition t on t.transitionid = h.transitionid "
				+ "where t.deviceid = ? and t.packagename like ? order by h.transitionhistoryid";
		List<String> history = null;
		// Polls once a second, at most 180 times, and stops early when the history equals steps
		// exactly. history starts as null, so the loop queries at least once.
		for (int i = 0; i < 180 && !List.of(steps).equals(history); i++)
		{
			Thread.sleep(1000);
			history = Program.query(sql, device, packageName);
		}
		// Fails with the last history seen. A history that goes past the steps never matches,
		// since equality is exact.
		assertEquals(List.of(steps), history);
	}

	/** Fires the scheduler bean's timers with these infos now, one after the other (jboss-cli as the local user). */
	private static void trigger(String... infos) throws Exception
	{
		// Lists each timer of the service with its runtime attributes, including info.
		String timers = cli("--command=" + TIMERS + ":read-children-resources(child-type=timer,include-runtime=true)");
		List<String> commands = new ArrayList<>();
		for (String info : infos)
		{
			// Finds the first timer whose info starts with the given text. The id is its
			// 36-character key, and [^}]* keeps the match inside one timer's braces.
			Matcher timer = Pattern.compile("\"([0-9a-f-]{36})\" => \\{[^}]*\"info\" => \"" + Pattern.quote(info)).matcher(timers);
			// The message carries the whole CLI output to show which timers exist.
			assertTrue(info + " in " + timers, timer.find());
			commands.add(TIMERS + "/timer=" + timer.group(1) + ":trigger");
		}
		// The commands are joined with commas and run in order by a single CLI process.
		cli("--commands=" + String.join(",", commands));
	}

	private static String cli(String commands) throws Exception
	{
		// The management port follows the HTTP port's offset: 8080 gives 9990 and 8180 gives
		// 10090. A URL without a port gives getPort() -1, which yields 1909.
		int port = URI.create(Program.URL).getPort() - 8080 + 9990;
		Process cli = new ProcessBuilder(Program.WILDFLY.resolve("bin/jboss-cli.sh").toAbsolutePath().toString(), "--connect", "--controller=localhost:" + port, commands)
				.redirectErrorStream(true).start();
		// Reads all output before waitFor, with stderr merged into it, so the process never blocks
		// on a full pipe.
		String out = new String(cli.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// A non-zero exit fails the test, with the output as the message.
		assertEquals(out, 0, cli.waitFor());
		return out;
	}

	private static String setting(String key) throws Exception
	{
		// get(0) throws IndexOutOfBoundsException when the key has no row.
		return Program.query("select value from mdm_system where paramkey = ?", key).get(0);
	}

	private static void property(long customerId, String key, String value) throws Exception
	{
		Program.update("insert into customerproperty (customerid, propertykey, value, insertdate) values (?, ?, ?, now())", customerId, key, value);
	}

	private static long rcsMo(String name, String type, long os) throws Exception
	{
		// internalname and name are both the given name, and internalversion is 1, which matches
		// the folder '1' used for files.
		long mo = Program.update("insert into rcsmanagedobject (customerid, internalname, internalversion, name, version, objecttype, invisible, insertdate) "
				+ "values (?, ?, 1, ?, '1.0', ?, 0, now())", customer, name, name, type);
		// The object is made usable for the given OS and for the test's customer.
		Program.update("insert into rcsmanagedobjectosrel (rcsobjectid, osid) values (?, ?)", mo, os);
		Program.update("insert into rcsmanagedobjectcustomerrel (rcsobjectid, customerid) values (?, ?)", mo, customer);
		return mo;
	}

	/** A criterion the device breaks when it is rooted, whose violation mails the admin and transfers the bundle. */
	private static void criterion(long set, String platform, String key, long bundle) throws Exception
	{
		long criterion = Program.update("insert into compliancecriteria (compliancecriteriasetid, platform, criteriakey, value, insertdate) values (?, ?, ?, '0', now())",
				set, platform, key);
		// Two action rows in one insert. The bundle id is stored as a text value.
		Program.update("insert into complianceviolationaction (compliancecriteriaid, actionkey, value, insertdate) values (?, 'email_admin', '1', now()), "
				+ "(?, 'transfer_taskbundle', ?, now())", criterion, criterion, String.valueOf(bundle));
	}

	private static long device(String name, long os, long group, String... properties) throws Exception
	{
		// Every device starts managed and compliant, so the compliance check has to set compliant
		// to 0.
		long device = Program.update("insert into device (customerid, name, description, osid, managed, compliant, insertdate) values (?, ?, ?, ?, 1, 1, now())",
				customer, name, name, os);
		Program.update("insert into devicegrouprel (deviceid, devicegroupid) values (?, ?)", device, group);
		// properties alternate key and value. An odd count throws ArrayIndexOutOfBoundsException
		// on the last key.
		for (int i = 0; i < properties.length; i += 2)
		{
			Program.update("insert into deviceproperty (deviceid, propertykey, value, type, insertdate) values (?, ?, ?, 'device', now())", device, properties[i], properties[i + 1]);
		}
		return device;
	}

	private static void delete(Path path) throws Exception
	{
		// A null or missing path does nothing, as with strangerFolder once the maintenance has
		// removed it.
		if (path != null && Files.exists(path))
		{
			try (Stream<Path> files = Files.walk(path))
			{
				// Reverse path order puts a child such as a/b before its parent a, so each folder
				// is empty when it is deleted.
				for (Path file : (Iterable<Path>) files.sorted(Comparator.reverseOrder())::iterator)
				{
					Files.delete(file);
				}
			}
		}
	}
}
