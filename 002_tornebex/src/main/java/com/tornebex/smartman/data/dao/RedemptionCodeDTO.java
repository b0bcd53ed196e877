package com.tornebex.smartman.data.dao;

/**
 * This interface declares getter and setter methods for class RedemptionCode.
 */
public interface RedemptionCodeDTO extends BaseDTO {
    /**
    * Returns the the code of the redemption code.
    */
    public String getCode();

    /**
    * Sets the the code of redemption code.
    *
    * @param _code the code of redemption code.
    */
    public void setCode(String _code);

    /**
    * Returns the the status of the redemption code.
    */
    public String getStatus();

    /**
    * Sets the the status of redemption code.
    *
    * @param _status the status of redemption code.
    */
    public void setStatus(String _status);

    /**
    * Returns the the udid of the redemption code.
    */
    public String getUdid();

    /**
    * Sets the the udid of redemption code.
    *
    * @param _udid the udid of redemption code.
    */
    public void setUdid(String _udid);
}
