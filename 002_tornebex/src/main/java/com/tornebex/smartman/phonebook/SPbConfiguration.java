package com.tornebex.smartman.phonebook;

import com.tornebex.smartman.phonebook.source.Source;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * base class of the customer specific configurations, which are subclasses
 * in sub-packages of
 * <code>com.tornebex.smartman.phonebook.input.specific</code>
 * and are used by the {@link Updater} to get the configured sources and
 * the days of the month for full and incremental updates.
 * 
 * For example, if the customer's name is <code>TEST-CUSTOMER</code> with
 * the ID 99, the Updater will try to load the class 
 * Cfg_TEST_CUSTOMER_99 (hyphens are replaced by underscores) which must 
 * be a subclass of {@link SPbConfiguration} in the package 
 * <code>com.tornebex.smartman.phonebook.input.specific.test_customer_99</code>
 * 
 * @see Updater
 */
public abstract class SPbConfiguration {
	/**
	 * prefix for sPb specific property keys
	 */
	public static final String SPB_SPECIAL_PROP_PREFIX = "sPb_";
	public static final String PROPKEY_DISPLAY_NAME = SPB_SPECIAL_PROP_PREFIX + "DisplayName";
	
	/**
	 * Empty by default, so a subclass that sets nothing has no sources and no update, sync or
	 * creation days at all.
	 */
	protected Source[] sources = new Source[0];
	protected int[] fullUpdateDays = new int[0];
	protected int[] incrUpdateDays = new int[0];
	protected int[] syncTaskCreationDays = new int[0];

	public boolean isFullUpdateDay() {
		return checkDays(fullUpdateDays);
	}
	
	public boolean isIncrUpdateDay() {
		return checkDays(incrUpdateDays);
	}
	
	public boolean isSyncTaskCreationDay() {
		return checkDays(syncTaskCreationDays);
	}
	
	/**
	 * Compares today's day of month in the default time zone against the configured days, so 31
	 * never matches in a 30-day month and the 1st can only be listed as 1.
	 */
	private boolean checkDays(int[] configuredDays) {
		// Locale.ENGLISH keeps the two "dd" digits parseable whatever the default locale; "07"
		// parses to 7.
		SimpleDateFormat sdf = new SimpleDateFormat("dd", Locale.ENGLISH);
		int dayOfMonth = Integer.parseInt(sdf.format(new Date()));
		
		for (int i=0; i<configuredDays.length; i++) {
			if (dayOfMonth == configuredDays[i])
				return true;
		}
		
		return false;
	}
	
	public Source[] getSources() {
		return sources;
	}
}
