/*
 * Carries the outcome of one synchronisation run to a SyncConnector: a success flag, an error code
 * and the IMEI, plus optionally the device, the start and end times and the names of received
 * files. It is a plain mutable holder. One constructor sets only the three core fields and the
 * other sets all of them, setters can change any field later, and toString renders everything on
 * one line.
 */
package com.tornebex.smartman.communication;

import com.tornebex.smartman.data.dao.DeviceDTO;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;

/**
 * Message sent to {@link SyncConnector} upon 
 * completion of synchronisation process.
 */
public class SyncEndedMessage implements Serializable {
	
	private static final long serialVersionUID = -4198779609225275619L;
	private String imei;
	private DeviceDTO device;
	private boolean successful;
	private short errorCode;
	private Date syncStart;
	private Date syncEnd;
	private Collection<String> filesReceived;
	
	/**
	 * Short form: device, times and files stay null, which toString prints as "null" or an empty
	 * file list.
	 */
	public SyncEndedMessage(boolean successful, short errorCode, String imei) {
		this.successful = successful;
		this.errorCode = errorCode;
		this.imei = imei;
	}
	
	public SyncEndedMessage(boolean successful, short errorCode, String imei, DeviceDTO device, 
			Date syncStart, Date syncEnd, Collection<String> filesReceived) {
		this.successful = successful;
		this.errorCode = errorCode;
		this.imei = imei;
		this.device = device;
		this.syncStart = syncStart;
		this.syncEnd = syncEnd;
		this.filesReceived = filesReceived;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(new StringBuilder("imei=").append(imei).toString());
		// A null device prints deviceId=null instead of failing.
		sb.append(new StringBuilder(", deviceId=").append(device != null ? device.getId() : null).toString());
		sb.append(new StringBuilder(", successful=").append(successful).toString());
		sb.append(new StringBuilder(", errorCode=").append(errorCode).toString());
		sb.append(new StringBuilder(", syncStart=").append(syncStart).toString());
		sb.append(new StringBuilder(", syncEnd=").append(syncEnd).toString());
		sb.append("], filesReceived=[");
		// A null collection leaves the brackets empty, as in "filesReceived=[]".
		if (filesReceived != null) {
			for (String file : filesReceived) {
				// Every name is followed by a comma, the last one included, and a null entry
				// prints as "null", so files a and b give "a,b,".
				sb.append(new StringBuilder(String.valueOf(file)).append(",").toString());
			}
		}
		sb.append("]");
		return sb.toString();
	}
	
	public boolean isSuccessful() {
		return successful;
	}
	public void setSuccessful(boolean successful) {
		this.successful = successful;
	}
	public short getErrorCode() {
		return errorCode;
	}
	public void setErrorCode(short errorCode) {
		this.errorCode = errorCode;
	}
	public String getImei() {
		return imei;
	}
	public void setImei(String imei) {
		this.imei = imei;
	}
	public Date getSyncStart() {
		return syncStart;
	}
	public void setSyncStart(Date syncStart) {
		this.syncStart = syncStart;
	}
	public Date getSyncEnd() {
		return syncEnd;
	}
	public void setSyncEnd(Date syncEnd) {
		this.syncEnd = syncEnd;
	}
	/**
	 * Returns the stored collection itself, so changes the caller makes later show up in this
	 * message.
	 */
	public Collection<String> getFilesReceived() {
		return filesReceived;
	}
	public void setFilesReceived(Collection<String> filesReceived) {
		this.filesReceived = filesReceived;
	}

	public DeviceDTO getDevice() {
		return device;
	}

	public void setDevice(DeviceDTO device) {
		this.device = device;
	}
}
