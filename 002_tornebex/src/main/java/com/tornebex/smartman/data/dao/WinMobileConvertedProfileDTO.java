/*
 * Declares a converted profile as just a foreign id and a String value.
 */
package com.tornebex.smartman.data.dao;

public interface WinMobileConvertedProfileDTO extends BaseDTO  {


	public Integer getForeignId();

    public void setForeignId(final Integer theForeignId);

	public String getValue();

    public void setValue(final String theValue);

}
