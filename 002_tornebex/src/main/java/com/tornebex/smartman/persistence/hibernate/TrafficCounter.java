/*
 * Holds counter values for one device in one year and month: a month total plus one slot for each
 * calendar day, day1 to day31. It is a plain bean behind TrafficCounterDTO, and each accessor
 * stores or returns its field as given with no checks or arithmetic. The slots and the total
 * therefore agree only if a caller sets them that way. toString lists every field on one line in
 * declaration order.
 */
package com.tornebex.smartman.persistence.hibernate;

import com.tornebex.smartman.data.dao.TrafficCounterDTO;

import java.util.Date;

/**
 * Transferred bytes of a device per day of one month.
 */
public class TrafficCounter implements TrafficCounterDTO {

	/**
	 * Pinned id that Java serialization compares; changing it breaks reading instances serialized
	 * with the old value.
	 */
	private static final long serialVersionUID = 8620838454026498077L;

	// Fields

	private Integer id;
	private Integer customerId;
	/**
	 * Free text, not checked against any set of values here.
	 */
	private String type;
	/**
	 * deviceId, year and month say which device and period the counts belong to; nothing in this
	 * class enforces one record per combination.
	 */
	private Integer deviceId;
	private Integer year;
	/**
	 * Stored as given: month is not checked to lie in 1..12, and nothing ties the day slots in use
	 * to the month's length.
	 */
	private Integer month;
	/**
	 * Kept apart from the day slots; setting a day leaves it unchanged. With day1=100, day2=50 and
	 * the other days null, the total reads 150 only if 150 was set here.
	 */
	private Long monthSum;
	/**
	 * Day n of the month goes in dayN, so the 1st is here and the 31st is in day31; as Long
	 * wrappers, the slots can hold null for a day with no value, which differs from 0.
	 */
	private Long day1;
	private Long day2;
	private Long day3;
	private Long day4;
	private Long day5;
	private Long day6;
	private Long day7;
	private Long day8;
	private Long day9;
	private Long day10;
	private Long day11;
	private Long day12;
	private Long day13;
	private Long day14;
	private Long day15;
	private Long day16;
	private Long day17;
	private Long day18;
	private Long day19;
	private Long day20;
	private Long day21;
	private Long day22;
	private Long day23;
	private Long day24;
	private Long day25;
	private Long day26;
	private Long day27;
	private Long day28;
	/**
	 * day29 to day31 exist for every month; for shorter months they hold whatever a caller puts in
	 * them and are null by default.
	 */
	private Long day29;
	private Long day30;
	private Long day31;
	/**
	 * The Date references are kept as passed in; the getters return the same objects, so a caller
	 * that changes one changes this record.
	 */
	private Date insertDate;
	private Date updateDate;
	private Integer tan;

	// Constructors

	/** default constructor */
	public TrafficCounter() {
	}

	// Property accessors

	@Override
	public Integer getId() {
		return this.id;
	}

	@Override
	public void setId(Integer id) {
		this.id = id;
	}

	@Override
	public Integer getCustomerId() {
		return this.customerId;
	}

	@Override
	public void setCustomerId(Integer customerId) {
		this.customerId = customerId;
	}

	@Override
	public String getType() {
		return this.type;
	}

	@Override
	public void setType(String type) {
		this.type = type;
	}

	@Override
	public Integer getDeviceId() {
		return this.deviceId;
	}

	@Override
	public void setDeviceId(Integer deviceId) {
		this.deviceId = deviceId;
	}

	@Override
	public Integer getYear() {
		return this.year;
	}

	@Override
	public void setYear(Integer year) {
		this.year = year;
	}

	@Override
	public Integer getMonth() {
		return this.month;
	}

	@Override
	public void setMonth(Integer month) {
		this.month = month;
	}

	@Override
	public Long getMonthSum() {
		return this.monthSum;
	}

	@Override
	public void setMonthSum(Long monthSum) {
		// Replaces only the total; no day slot is recomputed or compared with it.
		this.monthSum = monthSum;
	}

	@Override
	public Long getDay1() {
		return this.day1;
	}

	@Override
	public void setDay1(Long day1) {
		// Like every dayN setter, this writes only its own slot, and passing null clears that day.
		this.day1 = day1;
	}

	@Override
	public Long getDay2() {
		return this.day2;
	}

	@Override
	public void setDay2(Long day2) {
		this.day2 = day2;
	}

	@Override
	public Long getDay3() {
		return this.day3;
	}

	@Override
	public void setDay3(Long day3) {
		this.day3 = day3;
	}

	@Override
	public Long getDay4() {
		return this.day4;
	}

	@Override
	public void setDay4(Long day4) {
		this.day4 = day4;
	}

	@Override
	public Long getDay5() {
		return this.day5;
	}

	@Override
	public void setDay5(Long day5) {
		this.day5 = day5;
	}

	@Override
	public Long getDay6() {
		return this.day6;
	}

	@Override
	public void setDay6(Long day6) {
		this.day6 = day6;
	}

	@Override
	public Long getDay7() {
		return this.day7;
	}

	@Override
	public void setDay7(Long day7) {
		this.day7 = day7;
	}

	@Override
	public Long getDay8() {
		return this.day8;
	}

	@Override
	public void setDay8(Long day8) {
		this.day8 = day8;
	}

	@Override
	public Long getDay9() {
		return this.day9;
	}

	@Override
	public void setDay9(Long day9) {
		this.day9 = day9;
	}

	@Override
	public Long getDay10() {
		return this.day10;
	}

	@Override
	public void setDay10(Long day10) {
		this.day10 = day10;
	}

	@Override
	public Long getDay11() {
		return this.day11;
	}

	@Override
	public void setDay11(Long day11) {
		this.day11 = day11;
	}

	@Override
	public Long getDay12() {
		return this.day12;
	}

	@Override
	public void setDay12(Long day12) {
		this.day12 = day12;
	}

	@Override
	public Long getDay13() {
		return this.day13;
	}

	@Override
	public void setDay13(Long day13) {
		this.day13 = day13;
	}

	@Override
	public Long getDay14() {
		return this.day14;
	}

	@Override
	public void setDay14(Long day14) {
		this.day14 = day14;
	}

	@Override
	public Long getDay15() {
		return this.day15;
	}

	@Override
	public void setDay15(Long day15) {
		this.day15 = day15;
	}

	@Override
	public Long getDay16() {
		return this.day16;
	}

	@Override
	public void setDay16(Long day16) {
		this.day16 = day16;
	}

	@Override
	public Long getDay17() {
		return this.day17;
	}

	@Override
	public void setDay17(Long day17) {
		this.day17 = day17;
	}

	@Override
	public Long getDay18() {
		return this.day18;
	}

	@Override
	public void setDay18(Long day18) {
		this.day18 = day18;
	}

	@Override
	public Long getDay19() {
		return this.day19;
	}

	@Override
	public void setDay19(Long day19) {
		this.day19 = day19;
	}

	@Override
	public Long getDay20() {
		return this.day20;
	}

	@Override
	public void setDay20(Long day20) {
		this.day20 = day20;
	}

	@Override
	public Long getDay21() {
		return this.day21;
	}

	@Override
	public void setDay21(Long day21) {
		this.day21 = day21;
	}

	@Override
	public Long getDay22() {
		return this.day22;
	}

	@Override
	public void setDay22(Long day22) {
		this.day22 = day22;
	}

	@Override
	public Long getDay23() {
		return this.day23;
	}

	@Override
	public void setDay23(Long day23) {
		this.day23 = day23;
	}

	@Override
	public Long getDay24() {
		return this.day24;
	}

	@Override
	public void setDay24(Long day24) {
		this.day24 = day24;
	}

	@Override
	public Long getDay25() {
		return this.day25;
	}

	@Override
	public void setDay25(Long day25) {
		this.day25 = day25;
	}

	@Override
	public Long getDay26() {
		return this.day26;
	}

	@Override
	public void setDay26(Long day26) {
		this.day26 = day26;
	}

	@Override
	public Long getDay27() {
		return this.day27;
	}

	@Override
	public void setDay27(Long day27) {
		this.day27 = day27;
	}

	@Override
	public Long getDay28() {
		return this.day28;
	}

	@Override
	public void setDay28(Long day28) {
		this.day28 = day28;
	}

	@Override
	public Long getDay29() {
		return this.day29;
	}

	@Override
	public void setDay29(Long day29) {
		this.day29 = day29;
	}

	@Override
	public Long getDay30() {
		return this.day30;
	}

	@Override
	public void setDay30(Long day30) {
		this.day30 = day30;
	}

	@Override
	public Long getDay31() {
		return this.day31;
	}

	@Override
	public void setDay31(Long day31) {
		// Accepted for any month, including those shorter than 31 days.
		this.day31 = day31;
	}

	@Override
	public Date getInsertDate() {
		// Returns the stored Date itself, not a copy.
		return this.insertDate;
	}

	@Override
	public void setInsertDate(Date insertDate) {
		this.insertDate = insertDate;
	}

	@Override
	public Date getUpdateDate() {
		return this.updateDate;
	}

	@Override
	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}

	@Override
	public Integer getTan() {
		return this.tan;
	}

	@Override
	public void setTan(Integer tan) {
		this.tan = tan;
	}

	@Override
	public String toString() {
		// Builds 41 comma-separated Name:value pairs: seven header fields, 31 days, two dates and
		// tan. Nulls print as "null", so a February record shows "Day30:null" unless that slot was
		// set.
		StringBuffer buff = new StringBuffer();
		buff.append("Id:").append(getId());
		buff.append(", CustomerId:").append(getCustomerId());
		buff.append(", Type:").append(getType());
		buff.append(", DeviceId:").append(getDeviceId());
		buff.append(", Year:").append(getYear());
		buff.append(", Month:").append(getMonth());
		buff.append(", MonthSum:").append(getMonthSum());
		// Days are appended in calendar order from Day1 to Day31, one getter call each.
		buff.append(", Day1:").append(getDay1());
		buff.append(", Day2:").append(getDay2());
		buff.append(", Day3:").append(getDay3());
		buff.append(", Day4:").append(getDay4());
		buff.append(", Day5:").append(getDay5());
		buff.append(", Day6:").append(getDay6());
		buff.append(", Day7:").append(getDay7());
		buff.append(", Day8:").append(getDay8());
		buff.append(", Day9:").append(getDay9());
		buff.append(", Day10:").append(getDay10());
		buff.append(", Day11:").append(getDay11());
		buff.append(", Day12:").append(getDay12());
		buff.append(", Day13:").append(getDay13());
		buff.append(", Day14:").append(getDay14());
		buff.append(", Day15:").append(getDay15());
		buff.append(", Day16:").append(getDay16());
		buff.append(", Day17:").append(getDay17());
		buff.append(", Day18:").append(getDay18());
		buff.append(", Day19:").append(getDay19());
		buff.append(", Day20:").append(getDay20());
		buff.append(", Day21:").append(getDay21());
		buff.append(", Day22:").append(getDay22());
		buff.append(", Day23:").append(getDay23());
		buff.append(", Day24:").append(getDay24());
		buff.append(", Day25:").append(getDay25());
		buff.append(", Day26:").append(getDay26());
		buff.append(", Day27:").append(getDay27());
		buff.append(", Day28:").append(getDay28());
		buff.append(", Day29:").append(getDay29());
		buff.append(", Day30:").append(getDay30());
		buff.append(", Day31:").append(getDay31());
		buff.append(", InsertDate:").append(getInsertDate());
		buff.append(", UpdateDate:").append(getUpdateDate());
		// tan is printed last, after the two timestamps.
		buff.append(", Tan:").append(getTan());
		return buff.toString();
	}

}
