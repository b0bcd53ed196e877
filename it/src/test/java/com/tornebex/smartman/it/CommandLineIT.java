/*
 * Runs command-line main classes as child processes through server/run.sh and checks what they
 * print and what they leave behind, such as recorded SMTP traffic or database rows. run is the
 * single entry point: it returns the exit code on the first line and the merged output after it,
 * so tests assert on prefixes such as "0\n". The cleanup test creates its own customer and removes
 * every row it touched in a finally block, so a failed assertion leaves no data behind.
 */
package com.tornebex.smartman.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;

/** The command-line programs, run as the README says: server/run.sh with the main class. */
public class CommandLineIT
{
	/** Runs server/run.sh against the test's database; returns its exit code and output. */
	static String run(String... command) throws IOException, InterruptedException
	{
		// Prepends the script to the arguments: run("A", "b") becomes {"server/run.sh", "A", "b"}.
		String[] line = new String[command.length + 1];
		line[0] = "server/run.sh";
		System.arraycopy(command, 0, line, 1, command.length);
		// The working directory is the parent of the test module, so that the relative script path
		// resolves. Merging stderr into stdout leaves a single stream to drain, so error text is
		// captured too.
		ProcessBuilder builder = new ProcessBuilder(line).directory(Paths.get("..").toFile()).redirectErrorStream(true);
		// SMARTMAN_DB points the child process at the same database as the test.
		builder.environment().put("SMARTMAN_DB", Program.DB);
		Process process = builder.start();
		// readAllBytes returns only at end of stream, so the whole output is read before waitFor
		// collects the exit code.
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		return process.waitFor() + "\n" + output;
	}

	@Test
	public void theMailerDeliversToTheSmtpServerAndReportsAWrongHost() throws Exception
	{
		String subject = "cli-" + System.nanoTime();
		// Recipients are separated by semicolons; the SMTP recording must show a mail for each of
		// the two.
		String sent = run("com.tornebex.smartman.smartMailer.CmdLineMailer", "localhost", "cli@localhost", "first@localhost;second@localhost", subject, "the body");
		assertTrue(sent, sent.startsWith("0\n") && sent.contains("OK"));
		List<String> mails = Program.recorded("smtp");
		assertTrue(mails.stream().anyMatch(mail -> mail.startsWith("MAIL first@localhost ") && mail.contains(subject) && mail.contains("the body")));
		assertTrue(mails.stream().anyMatch(mail -> mail.startsWith("MAIL second@localhost ") && mail.contains(subject)));

		// A host under the reserved .invalid name never resolves, so the mailer must fail and exit
		// with 255.
		String refused = run("com.tornebex.smartman.smartMailer.CmdLineMailer", "nosuchhost.invalid", "cli@localhost", "first@localhost", subject, "x");
		assertTrue(refused, refused.startsWith("255\n") && refused.contains("MailerException: error sending message"));
	}

	@Test
	public void theWindowsPhoneSamplePrintsItsProfile() throws Exception
	{
		String output = run("com.tornebex.smartman.data.bo.winphoneconfig.WindowsPhoneConfig");
		assertTrue(output, output.startsWith("0\n") && output.contains("<certificatePassword>certificatePassword</certificatePassword>"));
	}

	@Test
	public void thePublicationCleanupRemovesOldPublicationPushTransitionsOnly() throws Exception
	{
		long customer = Program.update("insert into customer (name, insertdate) values (?, now())", "cli-" + System.nanoTime());
		try
		{
			long publication = Program.update("insert into rcsmanagedobject (customerid, name, objecttype, insertdate) values (?, 'news', 'File', now())", customer);
			// Every row shares this insert; the last parameter moves updatedate back by that many
			// days.
			String insert = "insert into transition (customerid, rcsobjectid, packagename, status, errorcode, insertdate, updatedate) values (?, ?, ?, ?, 0, now(), now() - interval ? day)";
			// Of the four rows only old is a finished "publication push" that is 400 days old;
			// recent is fresh, running has a different status and other has another package name,
			// so only old may be removed.
			long old = Program.update(insert, customer, publication, "publication push", 100, 400);
			long recent = Program.update(insert, customer, publication, "publication push", 100, 0);
			long running = Program.update(insert, customer, publication, "publication push", 3, 400);
			long other = Program.update(insert, customer, publication, "other package", 100, 400);

			String output = run("com.tornebex.smartman.maintenance.PublicationTransitionCleanup");
			assertTrue(output, output.startsWith("0\n") && output.contains("cleanup of publication transitions completed"));
			assertEquals(List.of(String.valueOf(recent), String.valueOf(running), String.valueOf(other)),
					Program.query("select transitionid from transition where customerid = ? order by transitionid", customer));
			// Confirms that old received an id below recent, so its absence from the ordered list
			// means it was deleted.
			assertTrue(old < recent);
		}
		finally
		{
			// Runs even when an assertion fails; transitions and their history go before the
			// managed object and the customer.
			Program.update("delete from transition where customerid = ?", customer);
			Program.update("delete from transitionhistory where customerid = ?", customer);
			Program.update("delete from rcsmanagedobject where customerid = ?", customer);
			Program.update("delete from customer where customerid = ?", customer);
		}
	}
}
