/*
 * One weekday entry of the backup schedule, stored as a schedule element with day and enabled
 * attributes and an optional time attribute.
 */
package com.tornebex.smartman.data.bo.backupconfig;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "schedule")
public class Schedule {

	public final static String TIME_FORMAT = "HH:mm";

	@Attribute(required = true, name = "day")
	private ScheduleDays day;
	@Attribute(required = true, name = "enabled")
	private boolean enabled;
	/**
	 * Text in HH:mm form, for example 20:00. It may be null, and in that case randomizeSchedules
	 * leaves the entry alone.
	 */
	@Attribute(required = false, name = "time")
	private String time;

	public Schedule() {
	}

	public Schedule(ScheduleDays day, boolean enabled, String time) {
		this.day = day;
		this.enabled = enabled;
		this.time = time;
	}

	public ScheduleDays getDay() {
		return day;
	}

	public void setDay(ScheduleDays day) {
		this.day = day;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
