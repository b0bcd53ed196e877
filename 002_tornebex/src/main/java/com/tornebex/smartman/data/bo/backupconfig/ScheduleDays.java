/*
 * The seven weekdays, Monday first, used as the schedule day attribute.
 */
package com.tornebex.smartman.data.bo.backupconfig;

public enum ScheduleDays {
	monday, tuesday, wednesday, thursday, friday, saturday, sunday
}
