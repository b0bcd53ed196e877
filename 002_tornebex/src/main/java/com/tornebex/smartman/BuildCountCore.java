package com.tornebex.smartman;

/**
 * Class describing core functionality of build counting.
 */
public class BuildCountCore {
	private static final int MAJOR = 4;
	
	private static final int MINOR = 0;

	private static final int BUILDCOUNT = 0;

	/**
	 * Appended as is, so it must carry its own leading dot.
	 */
	private static final String RELEASE_COUNT = ".4";
	
	/**
	 * Empty means no " (info)" suffix is added.
	 */
	private static final String INFO = "";

	/**
	 * Public and non-final, so changing it alters every later version string.
	 */
	public static char DELIM = '.';

	public BuildCountCore() {
	}
	
	/**
	 * Builds version string.
	 * @return String build from major, minor, buildcount, releasecount and build info.
	 */
	public static String versionString() {
		StringBuffer versionString = new StringBuffer(20);
		versionString.append(MAJOR);
		versionString.append(DELIM);
		versionString.append(MINOR);
		versionString.append(DELIM);
		versionString.append(BUILDCOUNT);
		if (RELEASE_COUNT.length() > 0)
			versionString.append(RELEASE_COUNT);
		if (INFO.length() > 0)
			versionString.append(" (" + INFO + ")");
		return versionString.toString();
	}
}
