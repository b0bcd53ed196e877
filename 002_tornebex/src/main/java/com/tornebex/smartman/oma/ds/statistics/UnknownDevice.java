/*
 * Holds how many times a device with a given IMEI made an attempt and when the last one was,
 * stored as XML attributes.
 */
package com.tornebex.smartman.oma.ds.statistics;

import java.util.Date;

import org.simpleframework.xml.Attribute;

public class UnknownDevice implements Comparable<UnknownDevice> {
	
	@Attribute(name="imei")
	private String imei;
	
	@Attribute(name="attempts")
	private Integer attempts;
	
	@Attribute(name="lastAttempt")
	private Date lastAttempt;
	
	public UnknownDevice(String imei) {
		this();
		this.imei = imei;
	}
	
	/**
	 * Starts at zero attempts with the epoch as last attempt, so a new entry sorts before any
	 * device with a recorded attempt.
	 */
	protected UnknownDevice() {
		super();
		attempts = 0;
		lastAttempt = new Date(0);	
	}
	
	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public Integer getAttempts() {
		return attempts;
	}

	public void setAttempts(Integer attempts) {
		this.attempts = attempts;
	}

	public Date getLastAttempt() {
		return lastAttempt;
	}

	public void setLastAttempt(Date lastAttempt) {
		this.lastAttempt = lastAttempt;
	}

	/**
	 * Synchronized so that concurrent increments on one device are not lost. It also stamps the
	 * current time.
	 */
	public synchronized void increaseAttemps() {
		this.attempts++;
		this.lastAttempt = new Date();
	}

	@Override
	public int compareTo(UnknownDevice o) {
		// Oldest attempt comes first. Ties fall back to IMEI, so two entries compare equal only
		// when both time and IMEI match.
		int result = this.lastAttempt.compareTo(o.lastAttempt);
		if (result != 0) {
			return result;
		} else {
			result = this.imei.compareTo(o.imei);
			return result;
		}
	}

}
