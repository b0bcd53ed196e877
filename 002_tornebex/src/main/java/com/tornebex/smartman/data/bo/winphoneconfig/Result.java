/*
 * Holds the outcome of an operation as a numeric code with an optional domain and reason. The
 * Simple XML framework maps these onto the domain, code and reason attributes of one element. The
 * constructors and setters store whatever they are given, and nothing checks the code against the
 * constants.
 */
package com.tornebex.smartman.data.bo.winphoneconfig;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;

public class Result implements Serializable{
	/**
	 * Codes run from 0 for success to 9. The code field is a boxed Integer, so a null code must be
	 * checked before it is compared with these.
	 */
	public static final int RESULT_OK						= 0;
	public static final int RESULT_NOT_SUPPORTED			= 1;
	public static final int RESULT_NOT_FOUND				= 2;
	public static final int RESULT_IGNORED					= 3;
	public static final int RESULT_INCOMPLETE				= 4;
	public static final int RESULT_FAILED					= 5;
	public static final int RESULT_INVALID_ARGUMENTS		= 6;
	public static final int RESULT_PERMISSION_DENIED		= 7;
	public static final int RESULT_UNKNOWN					= 8;
	public static final int RESULT_DEPENDENCY_MISSING		= 9;

	private static final long serialVersionUID = 8518230114919478112L;
	
	@Attribute(name = "domain", required = false)
	private String domain;
	
	/**
	 * Only code is required, so reading XML without a code attribute fails, while domain and
	 * reason may be absent.
	 */
	@Attribute(name = "code", required = true)
	private Integer code;
	
	@Attribute(name = "reason", required = false)
	private String reason;	
	
	public Result() {
		this(null, null, null);
	}
	
	public Result(Integer code) {
		this(null, code, null);
	}

	public Result(Integer code, String reason) {
		this(null, code, reason);
	}
	
	public Result(String domain, Integer code, String reason) {
		this.domain = domain;
		this.code = code;
		this.reason = reason;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public Integer getCode() {
		return code;
	}

	public void setCode(Integer code) {
		this.code = code;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}	
}
