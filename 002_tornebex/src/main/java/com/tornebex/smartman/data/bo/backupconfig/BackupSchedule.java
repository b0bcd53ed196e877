/*
 * Wraps the schedule list for Simple XML; inline writes each Schedule as a direct schedule child,
 * with no wrapping list element.
 */
package com.tornebex.smartman.data.bo.backupconfig;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The weekly backup schedule: one schedule element for each day.
 */
@Root(name = "backupschedule")
public class BackupSchedule {

	@ElementList(entry = "schedule", inline = true, required = false)
	private List<Schedule> schedules;

	/**
	 * Simple XML uses this constructor when reading, and the list stays null if no schedule
	 * element is present.
	 */
	public BackupSchedule() {
	}

	public BackupSchedule(List<Schedule> schedules) {
		this.schedules = schedules;
	}

	public List<Schedule> getSchedules() {
		return schedules;
	}
}
