/*
 * Holds the backup configuration written as a SMARTMAN element: a weekly schedule, an optional
 * list of content entries and a special-content element. A new instance starts with a default
 * week. fromXml and toXml convert between XML text and this object and wrap any failure in
 * BackupConfigException. randomizeSchedules changes the enabled times in place, so it must run
 * before toXml for the shifted times to appear in the output.
 */
package com.tornebex.smartman.data.bo.backupconfig;

import com.tornebex.smartman.data.bo.exception.BackupConfigException;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Random;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * this object represents the xml-configuration for backup
 */
@Root(name = "SMARTMAN")
public class BackupConfigData
{
	/**
	 * Written into the buffer ahead of the serialized element, so the text returned by toXml
	 * begins with this declaration.
	 */
	private final static String XML_HEADER = "<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"yes\" ?>";
	private final static String DEFAULT_SCHEDULE_TIME = "20:00";
	private final static String SCHEDULE_TIME_FORMAT = "HH:mm";
	/**
	 * Used as the exclusive bound for Random.nextInt, so a single shift ranges from 0 to 15
	 * minutes.
	 */
	private final static int MAX_SCHEDULE_DIFFER = 16; // do not differ more than minutes

	@Element(required = true, name = "backupschedule")
	private BackupSchedule backupSchedule;
	@ElementList(required = false, name = "backupcontent", inline = true)
	private List<BackupContent> backupContents;
	@Element(required = true, name = "specialcontent")
	private SpecialContent specialContent;

	public BackupConfigData()
	{
		init();
	}

	/**
	 * Monday to Friday are enabled and the weekend is disabled, all at 20:00, in ScheduleDays
	 * order; the content list starts empty.
	 */
	private void init()
	{
		List<Schedule> schedules = new ArrayList<Schedule>(7);
		schedules.add(new Schedule(ScheduleDays.monday, true, DEFAULT_SCHEDULE_TIME));
		schedules.add(new Schedule(ScheduleDays.tuesday, true, DEFAULT_SCHEDULE_TIME));
		schedules.add(new Schedule(ScheduleDays.wednesday, true, DEFAULT_SCHEDULE_TIME));
		schedules.add(new Schedule(ScheduleDays.thursday, true, DEFAULT_SCHEDULE_TIME));
		schedules.add(new Schedule(ScheduleDays.friday, true, DEFAULT_SCHEDULE_TIME));
		schedules.add(new Schedule(ScheduleDays.saturday, false, DEFAULT_SCHEDULE_TIME));
		schedules.add(new Schedule(ScheduleDays.sunday, false, DEFAULT_SCHEDULE_TIME));
		backupSchedule = new BackupSchedule(schedules);
		backupContents = new ArrayList<BackupContent>();
		specialContent = new SpecialContent();
	}

	/**
	 * takes raw xml data and converts it to the internal data representation
	 */
	public static BackupConfigData fromXml(String xml) throws BackupConfigException
	{
		try
		{
			Serializer serializer = new Persister();
			// Both backupschedule and specialcontent are required elements, so XML lacking either
			// fails here and is reported as BackupConfigException.
			return serializer.read(BackupConfigData.class, xml);
		}
		catch (Exception e)
		{
			throw new BackupConfigException("could not create backupconfig from xml", e);
		}
	}

	public static String toXml(BackupConfigData data) throws BackupConfigException
	{
		try
		{
			Serializer serializer = new Persister();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// The header bytes go in first and the whole buffer is decoded as UTF-8 at the end;
			// the header is plain ASCII, so it reads back unchanged.
			out.write(XML_HEADER.getBytes());
			serializer.write(data, out);
			out.flush();
			out.close();
			return new String(out.toByteArray(), "UTF-8");
		}
		catch (Exception e)
		{
			throw new BackupConfigException("could not convert backupconfig to xml", e);
		}
	}

	/**
	 * this method randomizes the schedule-times within a small time-range 
	 */
	public void randomizeSchedules() throws ParseException
	{
		// Each enabled schedule with a time is moved up to 15 minutes later or earlier, chosen at
		// random; disabled schedules and schedules without a time keep their time.
		List<Schedule> schedules = backupSchedule.getSchedules();
		Random random = new Random(System.currentTimeMillis());
		for (Schedule schedule : schedules) {
			if (schedule.isEnabled() && schedule.getTime() != null) {
				// Times are parsed and formatted with the same HH:mm pattern, so only hour and
				// minute survive the round trip. A time not in that form throws ParseException,
				// and schedules earlier in the list keep the times already set.
				SimpleDateFormat sdf = new SimpleDateFormat(SCHEDULE_TIME_FORMAT);
				Date d;
				d = sdf.parse(schedule.getTime());

				Calendar cal = new GregorianCalendar();
				cal.setTime(d);

				// randomize schedule config
				boolean add = random.nextBoolean();
				if (add) {
					int maxAmount = MAX_SCHEDULE_DIFFER;
					// At hour 23 the forward shift is capped so the time cannot pass midnight. For
					// 23:50 the bound is 9, so the latest result is 23:58. At 23:59 the bound
					// would be 0, which nextInt rejects, so it is raised to 1 and the shift is
					// always 0.
					if (cal.get(Calendar.HOUR_OF_DAY) == 23) {
						maxAmount = 59 - cal.get(Calendar.MINUTE);
						if (maxAmount > MAX_SCHEDULE_DIFFER) {
							maxAmount = MAX_SCHEDULE_DIFFER;
						}
						if (maxAmount <= 0) {
							maxAmount = 1;
						}
					}
					int amount = random.nextInt(maxAmount);
					cal.add(Calendar.MINUTE, amount);
				}
				else {
					int maxAmount = MAX_SCHEDULE_DIFFER;
					// At hour 0 the backward shift is capped the same way: 00:05 gives a bound of
					// 5, so the earliest result is 00:01, and 00:00 gets bound 1 and stays put.
					if (cal.get(Calendar.HOUR_OF_DAY) == 0) {
						maxAmount = cal.get(Calendar.MINUTE);
						if (maxAmount > MAX_SCHEDULE_DIFFER) {
							maxAmount = MAX_SCHEDULE_DIFFER;
						}
						if (maxAmount <= 0) {
							maxAmount = 1;
						}
					}
					int amount = random.nextInt(maxAmount);
					cal.add(Calendar.MINUTE, amount * -1);
				}
				d = cal.getTime();
				schedule.setTime(sdf.format(d));
			}
		}
	}

	public BackupSchedule getBackupSchedule()
	{
		return backupSchedule;
	}

	public void setBackupSchedule(BackupSchedule backupSchedule)
	{
		this.backupSchedule = backupSchedule;
	}

	public List<BackupContent> getBackupContents()
	{
		return backupContents;
	}

	public void setBackupContents(List<BackupContent> backupContents)
	{
		this.backupContents = backupContents;
	}

	public SpecialContent getSpecialContent()
	{
		return specialContent;
	}

	public void setSpecialContent(SpecialContent specialContent)
	{
		this.specialContent = specialContent;
	}
}
