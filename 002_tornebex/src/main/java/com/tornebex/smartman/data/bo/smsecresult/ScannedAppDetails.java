/*
 * Describes one app reported by a smsec scan: its package, name and version, the threat found in
 * it with its id, link and type, and its list of fingerprints. Simple XML fills the annotated
 * fields from the scannedAppDetail elements of a ScanInformation. setThreatType maps a numeric
 * type id to one of four strings, and the is... methods test the stored string against the same
 * constants.
 */
package com.tornebex.smartman.data.bo.smsecresult;

import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

public class ScannedAppDetails {

	private static final String THREAT = "threat";
	private static final String SUSPICIOUS = "suspicious";
	private static final String PUA = "pua";
	private static final String LOW_REP = "low_rep";
	/**
	 * The index into this array is the numeric threat type id: 0 is threat, 1 suspicious, 2 pua
	 * and 3 low_rep.
	 */
	private static final String[] threatTypes = new String[] {THREAT, SUSPICIOUS, PUA, LOW_REP};

	/**
	 * The annotation gives no name, so Simple uses the capitalised field name as the attribute
	 * name.
	 */
	@Attribute
	private String PackageName;

	@Attribute
	private String appName;

	@Attribute
	private String appVersionName;

	@Attribute
	private String appVersionCode;

	@Attribute
	private String threatName;

	@Attribute
	private String threatId;

	@Attribute
	private String threatLink;

	@Attribute
	private String threatType;

	/**
	 * Each fingerprint is its own element directly under the app element, with no wrapping
	 * element.
	 */
	@ElementList(entry="fingerprint", inline=true)
	private ArrayList<String> fingerPrints;

	public void setPackageName(String packageName) {
		this.PackageName = packageName;
	}

	public String getPackageName() {
		return this.PackageName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppName() {
		return this.appName;
	}

	public void setAppVersionName(String appVersionName) {
		this.appVersionName = appVersionName;
	}

	public String getAppVersionName() {
		return this.appVersionName;
	}

	public void setAppVersionCode(String appVersionCode) {
		this.appVersionCode = appVersionCode;
	}

	public String getAppVersionCode() {
		return this.appVersionCode;
	}

	public void setThreatName(String threatName) {
		this.threatName = threatName;
	}

	public String getThreatName() {
		return this.threatName;
	}

	public void setThreatId(String threatId) {
		this.threatId = threatId;
	}

	public String getThreatId() {
		return this.threatId;
	}

	public void setThreatLink(String threatLink) {
		this.threatLink = threatLink;
	}

	public String getThreatLink() {
		return this.threatLink;
	}

	public void setFingerPrints(ArrayList<String> fingerPrints) {
		this.fingerPrints = fingerPrints;
	}

	public ArrayList<String> getFingerPrints() {
		return this.fingerPrints;
	}

	/**
	 * There is no range check, so an id outside 0 to 3 throws ArrayIndexOutOfBoundsException and
	 * leaves threatType unchanged. For example, 2 stores "pua", after which isPua returns true.
	 */
	public void setThreatType(int threatTypeId) {
		this.threatType = ScannedAppDetails.threatTypes[threatTypeId];
	}

	public String getThreatType() {
		return this.threatType;
	}

	/**
	 * Each of the four checks calls equals on the constant, so a null threatType makes them return
	 * false rather than throw.
	 */
	public boolean isPua() {
		return PUA.equals(this.threatType);
	}

	public boolean isSuspicios() {
		return SUSPICIOUS.equals(this.threatType);
	}

	public boolean isMalware() {
		return THREAT.equals(this.threatType);
	}

	public boolean isLowRep() {
		return LOW_REP.equals(this.threatType);
	}
}
