/*
 * Declares a Vpp user record: customer id, a Guid string, first and last name, email and a Vpp
 * status, with the status kept as a String rather than a numeric code.
 */
package com.tornebex.smartman.data.dao;

public interface VppUserDTO extends BaseDTO  {


	public Integer getCustomerId();

    public void setCustomerId(final Integer theCustomerId);

	public String getGuid();

    public void setGuid(final String theGuid);

	public String getFirstName();

    public void setFirstName(final String theFirstName);

	public String getLastName();

    public void setLastName(final String theLastName);

	public String getEmail();

    public void setEmail(final String theEmail);

	public String getVppStatus();

    public void setVppStatus(final String theVppStatus);


}
