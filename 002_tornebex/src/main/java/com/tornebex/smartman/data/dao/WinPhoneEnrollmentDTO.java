/*
 * Declares an enrollment record holding only a foreign id.
 */
package com.tornebex.smartman.data.dao;

public interface WinPhoneEnrollmentDTO extends BaseDTO  {


	public Integer getForeignId();

    public void setForeignId(final Integer theForeignId);


}
