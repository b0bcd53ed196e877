/*
 * Business object for a per-device monthly traffic record: it holds no data of its own and passes
 * every read and write straight to one wrapped TrafficCounterDTO. The DTO comes from the core DTO
 * factory for a new record, from same-package code through the null-checked constructor, or is
 * shared with another TrafficCounter by the copy constructor. The day-slot accessors, the
 * id/device/type/year/month fields and the month sum all read and write that same DTO, so any two
 * wrappers around one DTO see each other's changes.
 */
package com.tornebex.smartman.data.bo;

import com.tornebex.smartman.data.dao.TrafficCounterDTO;

import java.io.Serializable;

public class TrafficCounter implements Serializable {

	/**
	 * Fixed so the serialized form stays readable across builds; serialization only succeeds if
	 * the wrapped DTO's runtime class is itself serializable.
	 */
	private static final long serialVersionUID = -8528195689529325058L;

	/**
	 * Package-private so same-package code can reach the backing object; every accessor below
	 * depends on it being non-null.
	 */
	TrafficCounterDTO dto;
	
	/**
	 * Shares the original's DTO reference rather than copying it, so a setter called on either
	 * object changes both; a null original throws NullPointerException.
	 */
	public TrafficCounter(TrafficCounter original) {
		dto = original.dto;
	}
	
	/**
	 * A new record starts from whatever DTO the factory behind the BoUtil singleton creates.
	 */
	public TrafficCounter() {
		dto = BoUtil.getInstance().getCoreDtoFactory().createTrafficCounterDTO();
	}
	
	/**
	 * Rejects null up front so a bad DTO fails here instead of as a NullPointerException in a
	 * later getter.
	 */
	TrafficCounter(TrafficCounterDTO dto) throws IllegalArgumentException {
		if (dto == null) {
			throw new IllegalArgumentException("TrafficCounterDTO cannot be null");
		}
		this.dto = dto;
	}
	
	public Integer getId() {
		return dto.getId();
	}
	
	
	public Integer getDeviceId() {
		return dto.getDeviceId();
	}
	
	public Integer getYear() {
		return dto.getYear();
	}
	
	public Integer getMonth() {
		return dto.getMonth();
	}
	
	public Long getMonthSum() {
		return dto.getMonthSum();
	}
	
	public String getType() {
		return dto.getType();
	}

	public void setType(String type) {
		dto.setType(type);
	}

	public void setDeviceId(Integer DeviceId) {
		dto.setDeviceId(DeviceId);
	}

	public void setYear(Integer year) {
		dto.setYear(year);
	}

	public void setMonth(Integer Month) {
		dto.setMonth(Month);
	}

	/**
	 * Stored as given; nothing in this class adds up the day values into this sum.
	 */
	public void setMonthSum(Long monthSum) {
		dto.setMonthSum(monthSum);
	}
	
	/**
	 * Day1 through Day31 are separate slots, one per day of the month, each passed directly to the
	 * matching DTO accessor with null allowed.
	 */
	public Long getDay1() {
		return dto.getDay1();
	}

	public void setDay1(Long day1) {
		dto.setDay1(day1);
	}

	public Long getDay2() {
		return dto.getDay2();
	}

	public void setDay2(Long day2) {
		dto.setDay2(day2);
	}

	public Long getDay3() {
		return dto.getDay3();
	}

	public void setDay3(Long day3) {
		dto.setDay3(day3);
	}

	public Long getDay4() {
		return dto.getDay4();
	}

	public void setDay4(Long day4) {
		dto.setDay4(day4);
	}

	public Long getDay5() {
		return dto.getDay5();
	}

	public void setDay5(Long day5) {
		dto.setDay5(day5);
	}

	public Long getDay6() {
		return dto.getDay6();
	}

	public void setDay6(Long day6) {
		dto.setDay6(day6);
	}

	public Long getDay7() {
		return dto.getDay7();
	}

	public void setDay7(Long day7) {
		dto.setDay7(day7);
	}

	public Long getDay8() {
		return dto.getDay8();
	}

	public void setDay8(Long day8) {
		dto.setDay8(day8);
	}

	public Long getDay9() {
		return dto.getDay9();
	}

	public void setDay9(Long day9) {
		dto.setDay9(day9);
	}

	public Long getDay10() {
		return dto.getDay10();
	}

	public void setDay10(Long day10) {
		dto.setDay10(day10);
	}

	public Long getDay11() {
		return dto.getDay11();
	}

	public void setDay11(Long day11) {
		dto.setDay11(day11);
	}

	public Long getDay12() {
		return dto.getDay12();
	}

	public void setDay12(Long day12) {
		dto.setDay12(day12);
	}

	public Long getDay13() {
		return dto.getDay13();
	}

	public void setDay13(Long day13) {
		dto.setDay13(day13);
	}

	public Long getDay14() {
		return dto.getDay14();
	}

	public void setDay14(Long day14) {
		dto.setDay14(day14);
	}

	public Long getDay15() {
		return dto.getDay15();
	}

	public void setDay15(Long day15) {
		dto.setDay15(day15);
	}

	public Long getDay16() {
		return dto.getDay16();
	}

	public void setDay16(Long day16) {
		dto.setDay16(day16);
	}

	public Long getDay17() {
		return dto.getDay17();
	}

	public void setDay17(Long day17) {
		dto.setDay17(day17);
	}

	public Long getDay18() {
		return dto.getDay18();
	}

	public void setDay18(Long day18) {
		dto.setDay18(day18);
	}

	public Long getDay19() {
		return dto.getDay19();
	}

	public void setDay19(Long day19) {
		dto.setDay19(day19);
	}

	public Long getDay20() {
		return dto.getDay20();
	}

	public void setDay20(Long day20) {
		dto.setDay20(day20);
	}

	public Long getDay21() {
		return dto.getDay21();
	}

	public void setDay21(Long day21) {
		dto.setDay21(day21);
	}

	public Long getDay22() {
		return dto.getDay22();
	}

	public void setDay22(Long day22) {
		dto.setDay22(day22);
	}

	public Long getDay23() {
		return dto.getDay23();
	}

	public void setDay23(Long day23) {
		dto.setDay23(day23);
	}

	public Long getDay24() {
		return dto.getDay24();
	}

	public void setDay24(Long day24) {
		dto.setDay24(day24);
	}

	public Long getDay25() {
		return dto.getDay25();
	}

	public void setDay25(Long day25) {
		dto.setDay25(day25);
	}

	public Long getDay26() {
		return dto.getDay26();
	}

	public void setDay26(Long day26) {
		dto.setDay26(day26);
	}

	public Long getDay27() {
		return dto.getDay27();
	}

	public void setDay27(Long day27) {
		dto.setDay27(day27);
	}

	public Long getDay28() {
		return dto.getDay28();
	}

	public void setDay28(Long day28) {
		dto.setDay28(day28);
	}

	public Long getDay29() {
		return dto.getDay29();
	}

	public void setDay29(Long day29) {
		dto.setDay29(day29);
	}

	public Long getDay30() {
		return dto.getDay30();
	}

	public void setDay30(Long day30) {
		dto.setDay30(day30);
	}

	/**
	 * Present for every month; this class does not check the year or month, so a 30-day month can
	 * still hold a value here.
	 */
	public Long getDay31() {
		return dto.getDay31();
	}

	public void setDay31(Long day31) {
		dto.setDay31(day31);
	}
	
	/**
	 * Returns the live backing object, not a copy, so changes made through it show up in this
	 * wrapper.
	 */
	TrafficCounterDTO getTrafficCounterDTO() {
		return dto;
	}
	
	/**
	 * Lists only the header fields and leaves out all day slots; null values print as "null", for
	 * example "id: null, deviceId: 7, type: null, year: 2020, month: 3, monthSum: 150".
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("id: ");
		sb.append(getId());
		sb.append(", deviceId: ");
		sb.append(getDeviceId());
		sb.append(", type: ");
		sb.append(getType());
		sb.append(", year: ");
		sb.append(getYear());
		sb.append(", month: ");
		sb.append(getMonth());
		sb.append(", monthSum: ");
		sb.append(getMonthSum());
		return sb.toString();
	}
}
