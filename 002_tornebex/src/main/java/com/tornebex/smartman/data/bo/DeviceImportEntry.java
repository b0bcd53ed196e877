/*
 * Holds one parsed line of a device import: its line number, the field values read from it, and an
 * error code that reports whether the line passed parsing. Getters are public apart from
 * getLdapSAMAccountName, and setters are package-private, so only code in this package, such as
 * DeviceImportParser, fills an entry; the line number is fixed at construction.
 */
package com.tornebex.smartman.data.bo;

import java.io.Serializable;

public class DeviceImportEntry implements Serializable
{
    private static final long serialVersionUID = 6341993598277864239L;

    private int lineNumber;
    /**
     * Defaults to 0, which equals DeviceImportErrorCodes.OK until a setter writes another code;
     * those codes are short constants widened to int here.
     */
    private int errorCode;
    private String name;
    private String description;
    private String template;
    private String devicegroup;
    private String phoneNumber;
    private String emailAddress;
    /**
     * When filled by DeviceImportParser this holds the mapped label "Employee device" or
     * "Corporate device", not the raw column text, and stays null for an unknown value.
     */
    private String ownership;

    /**
     * DeviceImportParser fills ldapServerId, ldapDN, ldapFieldEmail and ldapFieldUserName from
     * columns, and leaves ldapGUID, ldapGUIDField and ldapSAMAccountName null.
     */
    private String ldapServerId;
    private String ldapDN;
    private String ldapFieldEmail;
    private String ldapFieldUserName;
    private String ldapGUID;
    private String ldapGUIDField;
    private String ldapSAMAccountName;

    public DeviceImportEntry(int aLineNumber)
    {
        lineNumber = aLineNumber;
    }

    public int getErrorCode()
    {
        return errorCode;
    }

    void setErrorCode(int anErrorCode)
    {
        errorCode = anErrorCode;
    }

    public int getLineNumber()
    {
        return lineNumber;
    }

    public String getName()
    {
        return name;
    }

    void setName(String aName)
    {
        name = aName;
    }

    public String getEmailAddress()
    {
        return emailAddress;
    }

    void setEmailAddress(String anEmailAddress)
    {
        emailAddress = anEmailAddress;
    }

    public String getOwnership()
    {
        return ownership;
    }

    void setOwnership(String anOwnership)
    {
        ownership = anOwnership;
    }

    public String getDescription()
    {
        return description;
    }

    void setDescription(String aDescription)
    {
        description = aDescription;
    }

    public String getTemplate()
    {
        return template;
    }

    void setTemplate(String aTemplate)
    {
        template = aTemplate;
    }

    public String getDevicegroup()
    {
        return devicegroup;
    }

    void setDevicegroup(String aDevicegroup)
    {
        devicegroup = aDevicegroup;
    }

    public String getPhoneNumber()
    {
        return phoneNumber;
    }

    void setPhoneNumber(String aPhoneNumber)
    {
        phoneNumber = aPhoneNumber;
    }

    public String getLdapServerId()
    {
        return ldapServerId;
    }

    void setLdapServerId(String aLdapServerId)
    {
        ldapServerId = aLdapServerId;
    }

    public String getLdapFieldEmail()
    {
        return ldapFieldEmail;
    }

    void setLdapFieldEmail(String aLdapFieldEmail)
    {
        ldapFieldEmail = aLdapFieldEmail;
    }

    public String getLdapFieldUserName()
    {
        return ldapFieldUserName;
    }

    void setLdapFieldUserName(String aLdapFieldUserName)
    {
        ldapFieldUserName = aLdapFieldUserName;
    }

    public String getLdapDN()
    {
        return ldapDN;
    }

    void setLdapDN(String aLdapDN)
    {
        ldapDN = aLdapDN;
    }

    public String getLdapGUID()
    {
        return ldapGUID;
    }

    void setLdapGUID(String aLdapGUID)
    {
        ldapGUID = aLdapGUID;
    }

    public String getLdapGUIDField()
    {
        return ldapGUIDField;
    }

    void setLdapGUIDField(String aLdapGUIDField)
    {
        ldapGUIDField = aLdapGUIDField;
    }

    /**
     * Unlike the other getters this one is package-private, so only code in this package can read
     * the sAMAccountName.
     */
    String getLdapSAMAccountName()
    {
        return ldapSAMAccountName;
    }

    void setLdapSAMAccountName(String aLdapSAMAccountName)
    {
        ldapSAMAccountName = aLdapSAMAccountName;
    }

    /**
     * Builds a single-line, comma-separated dump of every field for logging; null fields print as
     * null, except ldapGUIDField, which prints as default.
     */
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();

        // Line number and error code come first so a log line ties back to its source row and
        // outcome.
        sb.append("line=" + lineNumber);
        sb.append(", error code=" + errorCode);
        sb.append(", name=" + name);
        sb.append(", description=" + description);
        sb.append(", template=" + template);
        sb.append(", group=" + devicegroup);
        sb.append(", phone number=" + phoneNumber);
        sb.append(", email address=" + emailAddress);
        sb.append(", ownership=" + ownership);

        sb.append(", ldap server id=" + ldapServerId);
        sb.append(", ldap dn=" + ldapDN);
        sb.append(", ldap guid=" + ldapGUID);
        sb.append(", ldap guid field=" + (ldapGUIDField != null ? ldapGUIDField : "default"));
        sb.append(", ldap field email=" + ldapFieldEmail);
        sb.append(", ldap field user name=" + ldapFieldUserName);
        sb.append(", ldap sAMAccountName=" + ldapSAMAccountName);

        return sb.toString();
    }
}
