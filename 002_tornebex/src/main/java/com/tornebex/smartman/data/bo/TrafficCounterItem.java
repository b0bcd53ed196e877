/*
 * Holds one day's counters as plain fields. The date is split into three ints, and nothing checks
 * any value.
 */
package com.tornebex.smartman.data.bo;

/**
 * The traffic of one day as reported by a device, in kilobytes per network type.
 */
public class TrafficCounterItem {

	private int year;
	/**
	 * No range is enforced, so whether months count from 0 or 1 depends on whoever fills the item.
	 */
	private int month;
	private int day;
	/**
	 * The counters are longs, so totals above the int limit of 2147483647 kilobytes, about 2 TB,
	 * still fit.
	 */
	private long kBytesGsm;
	private long kBytesGsmRoaming;
	private long kBytesWifi;

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public long getKBytesGsm() {
		return kBytesGsm;
	}

	public void setKBytesGsm(long kBytesGsm) {
		this.kBytesGsm = kBytesGsm;
	}

	public long getKBytesGsmRoaming() {
		return kBytesGsmRoaming;
	}

	public void setKBytesGsmRoaming(long kBytesGsmRoaming) {
		this.kBytesGsmRoaming = kBytesGsmRoaming;
	}

	public long getKBytesWifi() {
		return kBytesWifi;
	}

	public void setKBytesWifi(long kBytesWifi) {
		this.kBytesWifi = kBytesWifi;
	}
}
