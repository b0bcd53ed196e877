/*
 * Holds the tracked state of one managed app installation and maps it to a single
 * AppInstallationInfo XML element whose values are all attributes, using the Simple XML framework.
 * readFromXml parses such a string into a new instance, and writeToXml turns the current field
 * values back into a string, so the state can be stored as text and restored later.
 * incrementPollCount is the only method that changes a value based on its old one; the rest are
 * plain getters and setters.
 */
package com.tornebex.smartman.iosmdm.managedapp;

import java.io.ByteArrayOutputStream;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

@Root(name = "AppInstallationInfo")
public class AppInstallationInfo {

	/**
	 * identifier, transitionId, commandUUID and pollCount are required attributes, so reading XML
	 * that lacks any of them makes the Persister throw.
	 */
	@Attribute
	private String identifier;

	/**
	 * The optional attributes may be missing from the XML and then stay null after reading.
	 */
	@Attribute(required = false)
	private String lastReportedStatus;

	@Attribute(required = false)
	private Long lastReportedStatusTimestamp;

	@Attribute
	private Integer transitionId;

	@Attribute
	private String commandUUID;

	@Attribute
	private Integer pollCount;

	@Attribute(required = false)
	private Long lastPollAttemptTimestamp;

	@Attribute(required = false)
	private Integer rcsObjectId;

	@Attribute(required = false)
	private String redemptionCode;

	/**
	 * A primitive, so it can never be null and is false when the attribute is absent on read.
	 */
	@Attribute(required = false)
	private boolean redemptionCodeUnused;

	/**
	 * A new Persister is made on each call, and any parse or mapping error is passed on to the
	 * caller as a plain Exception.
	 */
	public static AppInstallationInfo readFromXml(String desString)
			throws Exception {
		Serializer serializer = new Persister();
		// The XML attribute names are the field names, because the annotations give no names.
		AppInstallationInfo aii = serializer.read(
				com.tornebex.smartman.iosmdm.managedapp.AppInstallationInfo.class,
				desString);
		return aii;
	}

	public String writeToXml() throws Exception {
		Serializer serializer = new Persister();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		serializer.write(this, baos);
		baos.flush();
		baos.close();
		// The serialized bytes are decoded as UTF-8 to produce the returned string.
		return new String(baos.toByteArray(), "UTF-8");
	}

	/**
	 * pollCount must already be set, because a null value fails when it is unboxed; for example, 3
	 * becomes 4.
	 */
	public void incrementPollCount() {
		pollCount = pollCount + 1;
	}

	/**
	 * @return the identifier
	 */
	public String getIdentifier() {
		return identifier;
	}

	/**
	 * @param identifier
	 *            the identifier to set
	 */
	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	/**
	 * @return the lastReportedStatus
	 */
	public String getLastReportedStatus() {
		return lastReportedStatus;
	}

	/**
	 * @param lastReportedStatus
	 *            the lastReportedStatus to set
	 */
	public void setLastReportedStatus(String lastReportedStatus) {
		this.lastReportedStatus = lastReportedStatus;
	}

	/**
	 * @return the lastReportedStatusTimestamp
	 */
	public Long getLastReportedStatusTimestamp() {
		return lastReportedStatusTimestamp;
	}

	/**
	 * @param lastReportedStatusTimestamp
	 *            the lastReportedStatusTimestamp to set
	 */
	public void setLastReportedStatusTimestamp(Long lastReportedStatusTimestamp) {
		this.lastReportedStatusTimestamp = lastReportedStatusTimestamp;
	}

	/**
	 * @return the transitionId
	 */
	public Integer getTransitionId() {
		return transitionId;
	}

	/**
	 * @param transitionId
	 *            the transitionId to set
	 */
	public void setTransitionId(Integer transitionId) {
		this.transitionId = transitionId;
	}

	/**
	 * @return the pollCount
	 */
	public Integer getPollCount() {
		return pollCount;
	}

	/**
	 * @param pollCount
	 *            the pollCount to set
	 */
	public void setPollCount(Integer pollCount) {
		this.pollCount = pollCount;
	}

	/**
	 * @return the lastPollAttemptTimestamp
	 */
	public Long getLastPollAttemptTimestamp() {
		return lastPollAttemptTimestamp;
	}

	/**
	 * @param lastPollAttemptTimestamp
	 *            the lastPollAttemptTimestamp to set
	 */
	public void setLastPollAttemptTimestamp(Long lastPollAttemptTimestamp) {
		this.lastPollAttemptTimestamp = lastPollAttemptTimestamp;
	}

	/**
	 * @return the commandUUID
	 */
	public String getCommandUUID() {
		return commandUUID;
	}

	/**
	 * @param commandUUID
	 *            the commandUUID to set
	 */
	public void setCommandUUID(String commandUUID) {
		this.commandUUID = commandUUID;
	}

	/**
	 * @return the rcsObjectId
	 */
	public Integer getRcsObjectId() {
		return rcsObjectId;
	}

	/**
	 * @param rcsObjectId
	 *            the rcsObjectId to set
	 */
	public void setRcsObjectId(Integer rcsObjectId) {
		this.rcsObjectId = rcsObjectId;
	}

	public String getRedemptionCode() {
		return redemptionCode;
	}

	public void setRedemptionCode(String redemptionCode) {
		this.redemptionCode = redemptionCode;
	}

	/**
	 * Uses the "is" prefix because the field is a primitive boolean, unlike the boxed fields
	 * above.
	 */
	public boolean isRedemptionCodeUnused() {
		return redemptionCodeUnused;
	}

	public void setRedemptionCodeUnused(boolean redemptionCodeUnused) {
		this.redemptionCodeUnused = redemptionCodeUnused;
	}

	/**
	 * Lists every field, the redemption code included, in declaration order.
	 */
	@Override
	public String toString() {
		return "AppInstallationInfo [identifier=" + identifier
				+ ", lastReportedStatus=" + lastReportedStatus
				+ ", lastReportedStatusTimestamp="
				+ lastReportedStatusTimestamp + ", transitionId="
				+ transitionId + ", commandUUID=" + commandUUID
				+ ", pollCount=" + pollCount + ", lastPollAttemptTimestamp="
				+ lastPollAttemptTimestamp + ", rcsObjectId=" + rcsObjectId
				+ ", redemptionCode=" + redemptionCode
				+ ", redemptionCodeUnused=" + redemptionCodeUnused + "]";
	}

}
