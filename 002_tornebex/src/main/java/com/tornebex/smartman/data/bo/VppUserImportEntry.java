package com.tornebex.smartman.data.bo;

import java.io.Serializable;

/**
 * One line of an import of VPP users, with the error code of its check.
 */
public class VppUserImportEntry implements Serializable {

	static final long serialVersionUID = 1L;

	/**
	 * Set once by the constructor. It is the line of the import data that check results are
	 * reported against.
	 */
	private int lineNumber;
	/**
	 * Stays 0 until setErrorCode is called.
	 */
	private int errorCode;
	private String firstName;
	private String lastName;
	private String emailAddress;

	/**
	 * @param lineNumber the line of the import data this entry was read from
	 */
	public VppUserImportEntry(int lineNumber) {
		this.lineNumber = lineNumber;
	}

	public int getLineNumber() {
		return lineNumber;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}
}
