/*
 * Builds Windows Mobile security change commands, each a command type string plus an ordered array
 * of name/value parameters. Instances come only from the static create methods. Each collects its
 * parameters in a list, converts the list to an array and passes both to the private constructor.
 * Boolean switches become a "status" parameter of "1" or "0", while the password policy factory
 * adds its optional numeric parameters only when they are given. toString renders the command type
 * and its parameters as one line of text.
 */
package com.tornebex.smartman.data.bo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WinMobileSecurityChangeProperty implements Serializable {

	/**
	 * Fixed serialization id; changing it makes instances serialized earlier unreadable.
	 */
	static final long serialVersionUID = 4795536901473771585L;

	/**
	 * Codes a caller may pass as passwordComplexity; createPasswordPolicyProperty sends whatever
	 * Integer it receives and never checks it against these.
	 */
	public static final Integer PASSWORD_COMPLEXITY_STRONG = Integer.valueOf(0);
	public static final Integer PASSWORD_COMPLEXITY_PIN = Integer.valueOf(1);
	public static final Integer PASSWORD_COMPLEXITY_ANY = Integer.valueOf(2);
	/**
	 * Codes for aeFrequencyType. createPasswordPolicyProperty sends
	 * AE_TYPE_ON_SHELL_IDLE_TIMEOUT when its caller passes null.
	 */
	public static final Integer AE_TYPE_AT_EVERY_AUTH_EVENT = Integer.valueOf(0);
	public static final Integer AE_TYPE_ON_SHELL_IDLE_TIMEOUT = Integer.valueOf(1);
	
	private String commandType;
	private WinMobileSecurityChangeParameter[] params;
	
	/**
	 * Private, so every instance comes from a create method, and each of those passes a non-null
	 * array, which toString relies on.
	 */
	private WinMobileSecurityChangeProperty(String type, WinMobileSecurityChangeParameter[] params) {
		this.commandType = type;
		this.params = params;
	}
	
	public String getCommandType() {
		return commandType;
	}

	/**
	 * Returns the internal array itself, so changes a caller makes to it alter this command.
	 */
	public WinMobileSecurityChangeParameter[] getParams() {
		return params;
	}

	public static WinMobileSecurityChangeProperty createBluetoothStatusProperty(
			boolean activated) {
		List<WinMobileSecurityChangeParameter> params = new ArrayList<WinMobileSecurityChangeParameter>();
		// true maps to "1" and false to "0"; the other switch factories use the same mapping.
		params.add(new WinMobileSecurityChangeParameter("status", activated? "1": "0"));
		return new WinMobileSecurityChangeProperty("SetBtStatus", params.toArray(new WinMobileSecurityChangeParameter[params.size()]));
	}

	public static WinMobileSecurityChangeProperty createWlanStatusProperty(
			boolean activated) {
		List<WinMobileSecurityChangeParameter> params = new ArrayList<WinMobileSecurityChangeParameter>();
		params.add(new WinMobileSecurityChangeParameter("status", activated? "1": "0"));
		return new WinMobileSecurityChangeProperty("SetWlanStatus", params.toArray(new WinMobileSecurityChangeParameter[params.size()]));
	}

	public static WinMobileSecurityChangeProperty createMemoryCardAccessProperty(
			boolean activated) {
		List<WinMobileSecurityChangeParameter> params = new ArrayList<WinMobileSecurityChangeParameter>();
		params.add(new WinMobileSecurityChangeParameter("status", activated? "1": "0"));
		return new WinMobileSecurityChangeProperty("SetMemoryCardAccess", params.toArray(new WinMobileSecurityChangeParameter[params.size()]));
	}

	public static WinMobileSecurityChangeProperty createRapiAccessProperty(
			boolean activated) {
		List<WinMobileSecurityChangeParameter> params = new ArrayList<WinMobileSecurityChangeParameter>();
		params.add(new WinMobileSecurityChangeParameter("status", activated? "1": "0"));
		return new WinMobileSecurityChangeProperty("SetRapiAccess", params.toArray(new WinMobileSecurityChangeParameter[params.size()]));
	}

	public static WinMobileSecurityChangeProperty createBtIrFileTransferProperty(
			boolean activated) {
		List<WinMobileSecurityChangeParameter> params = new ArrayList<WinMobileSecurityChangeParameter>();
		params.add(new WinMobileSecurityChangeParameter("status", activated? "1": "0"));
		return new WinMobileSecurityChangeProperty("SetBtIrdaFileTransfer", params.toArray(new WinMobileSecurityChangeParameter[params.size()]));
	}

	/**
	 * Null Integer arguments are left out of the parameter list, except aeFrequencyType, for
	 * which a null sends the shell-idle-timeout code instead.
	 */
	public static WinMobileSecurityChangeProperty createPasswordPolicyProperty(
			boolean required, 
			Integer aeFrequencyValue, 
			Integer aeFrequencyType,
			Integer deviceWipeThreshold,
			Integer minimumPasswordLength, 
			Integer passwordComplexity) {
		List<WinMobileSecurityChangeParameter> params = new ArrayList<WinMobileSecurityChangeParameter>();
		// This mapping runs the other way from the status switches: required=true sends "0" and
		// false sends "1".
		params.add(new WinMobileSecurityChangeParameter("securityPolicy", required? "0": "1"));
		if (aeFrequencyValue != null) {
			// Written as plain decimal text, so for example 30 becomes "30".
			params.add(new WinMobileSecurityChangeParameter("aeFrequencyValue", String.valueOf(aeFrequencyValue.intValue())));
		}
		// For example, this sends aeFrequencyType="1" when the caller passed null.
		params.add(new WinMobileSecurityChangeParameter("aeFrequencyType", String.valueOf(aeFrequencyType != null ? aeFrequencyType : AE_TYPE_ON_SHELL_IDLE_TIMEOUT)));
		if (deviceWipeThreshold != null) {
			params.add(new WinMobileSecurityChangeParameter("deviceWipeThreshold", String.valueOf(deviceWipeThreshold.intValue())));
		}
		
		if (minimumPasswordLength != null) {
			params.add(new WinMobileSecurityChangeParameter("minimumPasswordLength", String.valueOf(minimumPasswordLength.intValue())));
		}
		if (passwordComplexity != null) {
			params.add(new WinMobileSecurityChangeParameter("passwordComplexity", String.valueOf(passwordComplexity.intValue())));
		}
		// Parameter order follows the add calls: securityPolicy first, then the optional values,
		// with aeFrequencyType always present. If only required=true is given, the array holds
		// securityPolicy="0" and aeFrequencyType="1".
		return new WinMobileSecurityChangeProperty("SetDevicePasswordProtection", params.toArray(new WinMobileSecurityChangeParameter[params.size()]));
	}

	public static WinMobileSecurityChangeProperty createControlPanelItemAccessProperty(
			String name, boolean activated) {
		List<WinMobileSecurityChangeParameter> params = new ArrayList<WinMobileSecurityChangeParameter>();
		// The item name is added as given, without checks, ahead of the status flag.
		params.add(new WinMobileSecurityChangeParameter("cplItemName", name));
		params.add(new WinMobileSecurityChangeParameter("status", activated? "1": "0"));
		return new WinMobileSecurityChangeProperty("SetCplItemAccess", params.toArray(new WinMobileSecurityChangeParameter[params.size()]));
	}

	@Override
	public String toString() {
		// For a Bluetooth command built with true, the result reads "name: SetBtStatus,
		// parameters: [p]", where p is that parameter's own toString.
		StringBuffer sb = new StringBuffer();
		sb.append("name: ");
		sb.append(getCommandType());
		sb.append(", parameters: [");
		WinMobileSecurityChangeParameter[] ip = getParams();
		for (int j = 0; j < ip.length; j++) {
			sb.append(ip[j].toString());
			// The separator goes only between elements, so one parameter gives no trailing comma
			// and an empty array gives "[]".
			if (j < ip.length - 1) {
				sb.append(", ");
			}
		}
		sb.append("]");
		return sb.toString();
	}

}
