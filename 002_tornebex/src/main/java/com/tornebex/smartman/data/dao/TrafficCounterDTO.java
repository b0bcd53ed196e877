package com.tornebex.smartman.data.dao;

import java.util.Date;

/**
 * This interface declares getter and setter methods for class TrafficCounter.
 */
public interface TrafficCounterDTO extends BaseDTO {

    /**
     * Returns traffic counter customer id.
     * @return
     */
    public Integer getCustomerId();

    /**
     * Sets traffic counter customer id.
     * @param id
     */
    public void setCustomerId(Integer id);



    /**
     * Returns type of the traffic counter.
     * @return
     */
    public String getType();

    /**
     * Sets a type of the traffic counter.
     * @param type
     */
    public void setType(String type);



    /**
     * Returns traffic counter device id.
     * @return
     */
    public Integer getDeviceId();

    /**
     * Sets traffic counter device id.
     * @param id
     */
    public void setDeviceId(Integer id);



    /**
     * Returns year of the traffic counter.
     * @return
     */
    public Integer getYear();

    /**
     * Sets a year of the traffic counter.
     * @param year
     */
    public void setYear(Integer year);



    /**
     * Returns a month of the traffic counter.
     * @return
     */
    public Integer getMonth();

    /**
     * Sets a month of the traffic counter.
     * @param month
     */
    public void setMonth(Integer month);



    /**
     * Returns total month sum value of the traffic counter.
     * @return
     */
    public Long getMonthSum();

    /**
     * Sets total month sum value of the traffic counter.
     * @param monthSum
     */
    public void setMonthSum(Long monthSum);



    /**
     * Returns day 1 value of the traffic counter.
     * @return
     */
    public Long getDay1();

    /**
     * Sets day 1 value of the traffic counter.
     * @param day
     */
    public void setDay1(Long day);

    /**
     * Returns day 2 value of the traffic counter.
     * @return
     */
    public Long getDay2();

    /**
     * Sets day 2 value of the traffic counter.
     * @param day
     */
    public void setDay2(Long day);

    /**
     * Returns day 3 value of the traffic counter.
     * @return
     */
    public Long getDay3();

    /**
     * Sets day 3 value of the traffic counter.
     * @param day
     */
    public void setDay3(Long day);

    /**
     * Returns day 4 value of the traffic counter.
     * @return
     */
    public Long getDay4();

    /**
     * Sets day 4 value of the traffic counter.
     * @param day
     */
    public void setDay4(Long day);

    /**
     * Returns day 5 value of the traffic counter.
     * @return
     */
    public Long getDay5();

    /**
     * Sets day 5 value of the traffic counter.
     * @param day
     */
    public void setDay5(Long day);

    /**
     * Returns day 6 value of the traffic counter.
     * @return
     */
    public Long getDay6();

    /**
     * Sets day 6 value of the traffic counter.
     * @param day
     */
    public void setDay6(Long day);

    /**
     * Returns day 7 value of the traffic counter.
     * @return
     */
    public Long getDay7();

    /**
     * Sets day 7 value of the traffic counter.
     * @param day
     */
    public void setDay7(Long day);

    /**
     * Returns day 8 value of the traffic counter.
     * @return
     */
    public Long getDay8();

    /**
     * Sets day 8 value of the traffic counter.
     * @param day
     */
    public void setDay8(Long day);

    /**
     * Returns day 9 value of the traffic counter.
     * @return
     */
    public Long getDay9();

    /**
     * Sets day 9 value of the traffic counter.
     * @param day
     */
    public void setDay9(Long day);

    /**
     * Returns day 10 value of the traffic counter.
     * @return
     */
    public Long getDay10();

    /**
     * Sets day 10 value of the traffic counter.
     * @param day
     */
    public void setDay10(Long day);

    /**
     * Returns day 11 value of the traffic counter.
     * @return
     */
    public Long getDay11();

    /**
     * Sets day 11 value of the traffic counter.
     * @param day
     */
    public void setDay11(Long day);

    /**
     * Returns day 12 value of the traffic counter.
     * @return
     */
    public Long getDay12();

    /**
     * Sets day 12 value of the traffic counter.
     * @param day
     */
    public void setDay12(Long day);

    /**
     * Returns day 13 value of the traffic counter.
     * @return
     */
    public Long getDay13();

    /**
     * Sets day 13 value of the traffic counter.
     * @param day
     */
    public void setDay13(Long day);

    /**
     * Returns day 14 value of the traffic counter.
     * @return
     */
    public Long getDay14();

    /**
     * Sets day 14 value of the traffic counter.
     * @param day
     */
    public void setDay14(Long day);

    /**
     * Returns day 15 value of the traffic counter.
     * @return
     */
    public Long getDay15();

    /**
     * Sets day 15 value of the traffic counter.
     * @param day
     */
    public void setDay15(Long day);

    /**
     * Returns day 16 value of the traffic counter.
     * @return
     */
    public Long getDay16();

    /**
     * Sets day 16 value of the traffic counter.
     * @param day
     */
    public void setDay16(Long day);

    /**
     * Returns day 17 value of the traffic counter.
     * @return
     */
    public Long getDay17();

    /**
     * Sets day 17 value of the traffic counter.
     * @param day
     */
    public void setDay17(Long day);

    /**
     * Returns day 18 value of the traffic counter.
     * @return
     */
    public Long getDay18();

    /**
     * Sets day 18 value of the traffic counter.
     * @param day
     */
    public void setDay18(Long day);

    /**
     * Returns day 19 value of the traffic counter.
     * @return
     */
    public Long getDay19();

    /**
     * Sets day 19 value of the traffic counter.
     * @param day
     */
    public void setDay19(Long day);

    /**
     * Returns day 20 value of the traffic counter.
     * @return
     */
    public Long getDay20();

    /**
     * Sets day 20 value of the traffic counter.
     * @param day
     */
    public void setDay20(Long day);

    /**
     * Returns day 21 value of the traffic counter.
     * @return
     */
    public Long getDay21();

    /**
     * Sets day 21 value of the traffic counter.
     * @param day
     */
    public void setDay21(Long day);

    /**
     * Returns day 22 value of the traffic counter.
     * @return
     */
    public Long getDay22();

    /**
     * Sets day 22 value of the traffic counter.
     * @param day
     */
    public void setDay22(Long day);

    /**
     * Returns day 23 value of the traffic counter.
     * @return
     */
    public Long getDay23();

    /**
     * Sets day 23 value of the traffic counter.
     * @param day
     */
    public void setDay23(Long day);

    /**
     * Returns day 24 value of the traffic counter.
     * @return
     */
    public Long getDay24();

    /**
     * Sets day 24 value of the traffic counter.
     * @param day
     */
    public void setDay24(Long day);

    /**
     * Returns day 25 value of the traffic counter.
     * @return
     */
    public Long getDay25();

    /**
     * Sets day 25 value of the traffic counter.
     * @param day
     */
    public void setDay25(Long day);

    /**
     * Returns day 26 value of the traffic counter.
     * @return
     */
    public Long getDay26();

    /**
     * Sets day 26 value of the traffic counter.
     * @param day
     */
    public void setDay26(Long day);

    /**
     * Returns day 27 value of the traffic counter.
     * @return
     */
    public Long getDay27();

    /**
     * Sets day 27 value of the traffic counter.
     * @param day
     */
    public void setDay27(Long day);

    /**
     * Returns day 28 value of the traffic counter.
     * @return
     */
    public Long getDay28();

    /**
     * Sets day 28 value of the traffic counter.
     * @param day
     */
    public void setDay28(Long day);

    /**
     * Returns day 29 value of the traffic counter.
     * @return
     */
    public Long getDay29();

    /**
     * Sets day 29 value of the traffic counter.
     * @param day
     */
    public void setDay29(Long day);

    /**
     * Returns day 30 value of the traffic counter.
     * @return
     */
    public Long getDay30();

    /**
     * Sets day 30 value of the traffic counter.
     * @param day
     */
    public void setDay30(Long day);

    /**
     * Returns day 31 value of the traffic counter.
     * @return
     */
    public Long getDay31();

    /**
     * Sets day 31 value of the traffic counter.
     * @param day
     */
    public void setDay31(Long day);



    /**
     * Returns insert date of the traffic counter.
     * @return
     */
    @Override
    public Date getInsertDate();

    /**
     * Sets insert date of the traffic counter.
     * @param date
     */
    @Override
    public void setInsertDate(Date date);


    /**
     * Returns update date of the traffic counter.
     * @return
     */
    @Override
    public Date getUpdateDate();

    /**
     * Sets update date of the traffic counter.
     * @param date
     */
    @Override
    public void setUpdateDate(Date date);
}
