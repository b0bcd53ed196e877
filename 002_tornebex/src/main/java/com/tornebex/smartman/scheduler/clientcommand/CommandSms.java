package com.tornebex.smartman.scheduler.clientcommand;

import java.util.Iterator;

/**
 * Formats a command as a plain-text SMS: the prefix, then the short command name, then the
 * parameter values, separated by spaces. Parameter names are not sent.
 */
public class CommandSms {
	// the command sent by this sms
	private Command command;

	public static final String SMS_SYNC_MESSAGE = "//smartClient/";
	public static final String COMMAND_SEPARATOR = " ";
	public static final String SMS_ENCRYPTED_COMMAND_PREFIX = "//sM/";
	public static final String SMS_LENGTH_SEPARATOR = "/";

	/**
	 * Constructor
	 */
	public CommandSms() {
		command = new Command("Synchronize");
	}

	/**
	 * The command of this sms. Default: new Command("Synchronize")
	 */
	public Command getCommand() {
		return command;
	}

	/**
	 * set the command for this sms
	 * 
	 * @param command
	 *            the command
	 */
	public void setCommand(Command command) {
		if (command != null)
			this.command = command;
	}

	/**
	 * For example, a command whose short name is "L" with parameter values 1234 and x gives
	 * "//smartClient/ L 1234 x".
	 */
	public String createSmsString() {
		StringBuffer result = new StringBuffer();
		result.append(SMS_SYNC_MESSAGE);
		result.append(COMMAND_SEPARATOR);
		result.append(CommandType.toShortName(command.getType()));

		Iterator<Parameter> iter = command.getParameter().iterator();
		while (iter.hasNext()) {
			result.append(COMMAND_SEPARATOR);
			result.append(iter.next().getValue());
		}

		return result.toString();
	}

	/**
	 * This gives the same text as createSmsString without the sync prefix, so it still starts with
	 * the separator. Example: " L 1234 x".
	 */
	public String toContent() {
		StringBuilder commandLine = new StringBuilder();
		commandLine.append(COMMAND_SEPARATOR);
		commandLine.append(CommandType.toShortName(command.getType()));

		Iterator<Parameter> iter = command.getParameter().iterator();
		while (iter.hasNext()) {
			commandLine.append(COMMAND_SEPARATOR);
			commandLine.append(iter.next().getValue());
		}
		return commandLine.toString();
	}

	/**
	 * The toString method represent the CommandSms object as a String.
	 */
	@Override
	public String toString() {
		StringBuffer strResult = new StringBuffer();
		strResult.append("Command: ");
		strResult.append(command.toString());

		return strResult.toString();
	}
}
