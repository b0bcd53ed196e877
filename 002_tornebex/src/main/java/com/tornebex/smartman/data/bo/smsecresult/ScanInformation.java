/*
 * Holds the summary of one smsec scan as read from XML by Simple: the scan state, a timestamp,
 * per-category app counts, whether it was a cloud scan, and an optional inline list of
 * ScannedAppDetails. It is filled as the scanInformation element of SmSecScanResult. setScanState
 * maps a numeric state code to the string that is stored and written.
 */
package com.tornebex.smartman.data.bo.smsecresult;

import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

@Element
public class ScanInformation {

	public static final String SCAN_STATE_FINISHED = "finished";
	/**
	 * Order matters here, because setScanState uses the numeric code as the index into this array:
	 * 0 is finished, 1 aborted and 2 error. The array has no annotation, so Simple neither reads
	 * nor writes it.
	 */
	private String[] scanStateValues = new String[] { SCAN_STATE_FINISHED, "aborted", "error" };

	/**
	 * This attribute and the others below without required = false are required by Simple's
	 * default, so a document missing one fails to parse.
	 */
	@Attribute
	private String scanState;

	@Attribute
	private long timeStamp;

	@Attribute
	private int maliciousAppsCount;

	@Attribute
	private int cleanAppsCount;

	@Attribute
	private int suspiciousAppsCount;

	@Attribute
	private boolean cloudScan;

	@Attribute
	private int puaAppsCount;

	/**
	 * Unlike the other attributes, this one may be missing from the XML, and the count then keeps
	 * Java's default of 0.
	 */
	@Attribute(required = false)
	private int lowRepAppsCount;

	/**
	 * Each scannedAppDetail element sits directly under this element, and with required = false
	 * the list stays null when none are present.
	 */
	@ElementList(entry = "scannedAppDetail", inline = true, required = false)
	private ArrayList<ScannedAppDetails> appDetails;

	/**
	 * Codes outside 0 to 2 are ignored and leave the previous state, which is null on a fresh
	 * object. For example, 1 stores "aborted", while 3 changes nothing.
	 */
	public void setScanState(int scanStateValue) {
		if (scanStateValue >= 0 && scanStateValue < 3) {
			this.scanState = scanStateValues[scanStateValue];
		}
	}

	public String getScanState() {
		return scanState;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public void setMaliciousAppsCount(int maliciousAppsCount) {
		this.maliciousAppsCount = maliciousAppsCount;
	}

	public int getMaliciousAppsCount() {
		return maliciousAppsCount;
	}

	public void setCleanAppsCount(int cleanAppsCount) {
		this.cleanAppsCount = cleanAppsCount;
	}

	public int getCleanAppsCount() {
		return cleanAppsCount;
	}

	public void setAppDetails(ArrayList<ScannedAppDetails> appDetails) {
		this.appDetails = appDetails;
	}

	public ArrayList<ScannedAppDetails> getAppDetails() {
		return appDetails;
	}

	public void setSuspiciousAppsCount(int suspiciousAppsCount) {
		this.suspiciousAppsCount = suspiciousAppsCount;
	}

	public int getSuspiciousAppsCount() {
		return suspiciousAppsCount;
	}

	public void setCloudScan(boolean cloudScan) {
		this.cloudScan = cloudScan;
	}

	public boolean isCloudScan() {
		return this.cloudScan;
	}

	public void setPuaAppsCount(int puaAppCount) {
		this.puaAppsCount = puaAppCount;
	}

	public int getPuaAppsCount() {
		return this.puaAppsCount;
	}

	public int getLowRepAppsCount() {
		return this.lowRepAppsCount;
	}

	public void setLowRepAppsCount(int lowRepAppsCount) {
		this.lowRepAppsCount = lowRepAppsCount;
	}
}
