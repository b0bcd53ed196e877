/*
 * Reports fixed version numbers and builds short and full version strings from them. The revision
 * number and date are parsed lazily from constant keyword strings and cached in static fields
 * after the first successful parse.
 */
package com.tornebex.smartman.selfprovisioning;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Version {

	private static final int major = 4;
	private static final int minor = 0;
	private static final int build = 3;
	
	/**
	 * Includes its leading dot, so it is appended directly after the numbers.
	 */
	private static final String RELEASE_COUNT = ".3";
	
	private static final String remark = "";
	
	private static final String _REVISION = "$Rev: 6998 $";
	private static final String _DATE = "$Date: 2014-12-03 17:59:59 +0100 (Mi, 03 Dez 2014) $";
	
	private static Integer revision = null;
	private static Date date = null;
	
	/**
	 * Example: "$Rev: 6998 $" yields 6998. When the pattern does not match, revision stays null,
	 * -1 is returned, and parsing is tried again on the next call.
	 */
	public static int getRevision() {
		if (revision == null) {
			Pattern revisionPattern = Pattern.compile("\\$Rev: (\\p{Digit}*) \\$");
			Matcher m = revisionPattern.matcher(_REVISION);
			if (m.find()) {
				revision = Integer.parseInt(m.group(1));
			}
		}

		return (revision != null)? revision.intValue() : -1;
	}
	
	/**
	 * Leaves out the build number. Example: 4, 0, ".3" and an empty remark give "4.0.3".
	 */
	public static String getShortVersion() {
		return major + "." + minor + RELEASE_COUNT + remark;
	}

	public static String getFullVersion() {
		return major + "." + minor + "." + build + RELEASE_COUNT + remark + "  (r" + Version.getRevision() + ")";
	}

	public static int getMajor() {
		return major;
	}

	public static int getMinor() {
		return minor;
	}

	public static int getBuild() {
		return build;
	}

	public static String getRemark() {
		return remark;
	}
	
	/**
	 * Returns a fixed "7" that does not depend on the major, minor or build fields.
	 */
	public static String getVersion() {
		return "7";
	}

	/**
	 * Any exception from matching or parsing is swallowed, and the epoch, new Date(0), is
	 * returned; since nothing is cached on failure, each later call parses again.
	 */
	public static Date getDate() {
		try {
			if (date == null) {
				Pattern pattern = Pattern.compile("\\$Date:(.*)\\$");
				Matcher m = pattern.matcher(_DATE);
				if (m.find()) {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss Z");
					date = sdf.parse(m.group(1));
				}
			}
		} catch (Exception e) {
			
		}

		return (date != null)? date : new Date(0);
	}

}
