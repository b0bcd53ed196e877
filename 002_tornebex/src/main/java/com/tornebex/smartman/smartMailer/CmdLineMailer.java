/*
 * Command-line entry point that turns five or seven positional arguments into MailerSettings,
 * builds a Mailer and sends the fifth argument as the body, printing "OK" on success or the
 * exception and exiting with -1 on failure.
 */
package com.tornebex.smartman.smartMailer;

public class CmdLineMailer {

	public static void main(String[] args) {

		if (args.length != 5 && args.length != 7) {
			System.out.println("Syntax: CmdLineMailer <smtp host> <originator> <recipient(s)> <subject> <body> [smtp username] [smtp password]");
			System.exit(-1);
		}

		MailerSettings settings = new MailerSettings();
		settings.setSmtpHost(args[0]);
		settings.setOriginator(args[1]);
		settings.setRecipients(args[2].split(";"));
		settings.setSubject(args[3]);

		// Credentials are read only when both are given; six arguments is rejected above.
		if (args.length == 7) {
			settings.setUsername(args[5]);
			settings.setPassword(args[6]);
		}

		try {
			Mailer mailer = new Mailer(settings);
			mailer.sendMail(args[4]);
			System.out.println("OK");
		} catch (Exception e) {
			System.out.println(e);
			System.exit(-1);
		}
	}
}
