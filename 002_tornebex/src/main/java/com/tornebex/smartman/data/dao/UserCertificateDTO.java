/*
 * Declares the fields of a user certificate record: customer id, user name, system id, certificate
 * data, password and an external id. Each field is a getter/setter pair over a nullable value.
 */
package com.tornebex.smartman.data.dao;

public interface UserCertificateDTO extends BaseDTO  {


	public Integer getCustomerId();

    public void setCustomerId(final Integer theCustomerId);

	public String getUserName();

    public void setUserName(final String theUserName);

	public String getSystemId();

    public void setSystemId(final String theSystemId);

	public String getData();

    public void setData(final String theData);

	public String getPassword();

    public void setPassword(final String thePassword);

	public String getExternalId();

    public void setExternalId(final String theExternalId);

}
