/*
 * Shared names for phonebook distribution: folder names for per-device sync and status data and
 * for the customer's source folder, the source, package and semaphore extensions, and the
 * distribution record file name.
 */
package com.tornebex.smartman.phonebook;

public abstract class PhonebookConstants {
	public static final String PHONEBOOK_PACKAGE_NAME = "smartPhonebook";
	public static final String PHONEBOOK_SYNC_DIR = "Phonebook";
	public static final String PHONEBOOK_STATUS_DIR = "Phonebook_Status";
	public static final String PHONEBOOK_RCS_DIR = "sM_Phonebook_Data";
	
	public static final String COMPRESSED_EXTENSION = ".zip";
	public static final String UNCOMPRESSED_EXTENSION = ".sql";
	public static final String SEMAPHOR_EXTENSION = ".sem";
	
	public static final String DISTRIBUTION_INFO_FILENAME = "doneDistributions.info";
	public static final String SYNC_PACKAGENAME = "sPb Distribution";
	
}
