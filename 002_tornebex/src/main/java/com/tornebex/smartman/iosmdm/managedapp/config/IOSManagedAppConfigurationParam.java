/*
 * Holds one key of a managed app configuration as a type, a key and a value kept as text. It can
 * be filled through the three-argument constructor, or field by field through the no-argument
 * constructor and setters; toString shows all three fields.
 */
package com.tornebex.smartman.iosmdm.managedapp.config;

/**
 * One key of a managed app configuration; the type tells how the value text is written into the
 * plist (boolean, integer, real or string).
 */
public class IOSManagedAppConfigurationParam {
	public enum ParamType {
		/**
		 * The constant for the boolean type is named bool because boolean is a Java keyword.
		 */
		string, integer, real, bool
	}

	private ParamType type;
	private String paramKey;
	/**
	 * The value is stored as text whatever the type, and nothing here checks that it matches, e.g.
	 * that an integer param holds digits.
	 */
	private String paramValue;

	public IOSManagedAppConfigurationParam() {
	}

	public IOSManagedAppConfigurationParam(ParamType type, String paramKey, String paramValue) {
		this.type = type;
		this.paramKey = paramKey;
		this.paramValue = paramValue;
	}

	public ParamType getType() {
		return type;
	}

	public void setType(ParamType type) {
		this.type = type;
	}

	public String getParamKey() {
		return paramKey;
	}

	public void setParamKey(String paramKey) {
		this.paramKey = paramKey;
	}

	public String getParamValue() {
		return paramValue;
	}

	public void setParamValue(String paramValue) {
		this.paramValue = paramValue;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("IOSManagedAppConfigurationParam [type=");
		builder.append(type);
		builder.append(", paramKey=");
		builder.append(paramKey);
		builder.append(", paramValue=");
		builder.append(paramValue);
		builder.append("]");
		return builder.toString();
	}
}
